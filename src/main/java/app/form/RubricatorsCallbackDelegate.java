/*
 * Wraps a MapFindCompanyFragment as a RouteListener and forwards every call to the fragment's
 * host, reading fragment.host at call time. Only removeAt does extra work: after the host removes
 * the entry, it sets the fragment's badge to the remaining waypoint count and redraws both lists.
 */
package app.form;

import java.util.ArrayList;

import app.db2.Exhibitor;

class RubricatorsCallbackDelegate implements RouteSheet.RouteListener {

    final MapFindCompanyFragment fragment;
    RubricatorsCallbackDelegate(MapFindCompanyFragment frag) {
        this.fragment = frag;
    }

    @Override
    public String getMapKey() {
        return fragment.host.getMapKey();
    }
    @Override
    public Exhibitor getStartPoint() {
        return fragment.host.getStartPoint();
    }
    @Override
    public void setStartPoint(Exhibitor company) {
        fragment.host.setStartPoint(company);
    }

    @Override
    public void saveRoute(Exhibitor departure, Exhibitor destination) {
        fragment.host.saveRoute(departure, destination);
    }
    @Override
    public void removeAt(int i) {
        // The host must remove the entry first, so that the count and lists below see the updated
        // waypoints.
        fragment.host.removeAt(i);
        // The badge shows the number of entries left.
        fragment.updateCount(fragment.host.getWaypoints().size());

        fragment.selectedAdapter.notifyDataSetChanged();
        fragment.rubricatorsAdapter.refresh();
    }

    @Override
    public void clearPoint(Exhibitor company) {
        // Clearing a point is sent on as host.clearPoint.
        fragment.host.clearPoint(company);
    }
    @Override
    public void setEndPoint(Exhibitor company) {
        fragment.host.setEndPoint(company);
    }
    @Override
    public void toggleFavorite(Exhibitor company) {
        fragment.host.toggleFavorite(company);
    }
    @Override
    public ArrayList getWaypoints() {
        return fragment.host.getWaypoints();
    }
    @Override
    public Exhibitor getEndPoint() {
        return fragment.host.getEndPoint();
    }
}
