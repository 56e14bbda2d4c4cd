/*
 * Builds one self-contained HTML page that lays clickable SVG outlines of exhibitor stands and
 * scheme objects over a floor-plan image, for a web view. The constructor turns exhibitors and
 * scheme objects into one list of JSON records. buildSchemeMarkup turns the records for the
 * current scheme into paths, logos, labels and marker slots. getHtmlPage wraps that markup with
 * CSS and a script. The script talks to the host through an Android bridge object named LeadER or
 * through iOS webkit message handlers: it reports taps, pulls in the background image and route
 * graph, highlights the selected company and draws shortest routes. getDataUri and getMimeType
 * turn the scheme's cached file into a base64 data URI.
 */
package app.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dranomex.cemat_russia.R;

import app.db2.Exhibitor;
import app.db2.MediaFile;
import app.db2.SchemeObject;
import app.format.AppPrefs;

/**
 * Holds the scheme and the JSON records built once in the constructor. buildSchemeMarkup only
 * reads those records, so calling getHtmlPage again regenerates the same markup from the same
 * data.
 */
public class SchemeMapPage {

    /**
     * Scheme whose id decides which records become main outlines and which extra islands are kept,
     * and whose cached file feeds getDataUri.
     */
    private MediaFile scheme;
    /**
     * Source of resource strings, such as the route-not-found text spliced into the script, and of
     * the preference store used by getDataUri.
     */
    private Context context;
    /**
     * Raw list whose elements are all JSONObject records: one per exhibitor whose position parsed,
     * then one per scheme object. buildSchemeMarkup casts each element back to JSONObject.
     */
    private ArrayList objects;
    private long startId;
    /**
     * Written as a literal into the page script. A value of zero or more makes loaded() call
     * showCompany with it, and a negative value skips the highlight.
     */
    private long selectedCompanyId;
    /**
     * Stroke width that showCompany gives the selected outline and its extra islands. Every
     * outline is emitted with width 0, so only the selected one shows a border.
     */
    private int strokeWidth;
    /**
     * Pixel width and height of the marker symbol. showCompany shifts the marker left by half of
     * it and up by all of it, so the pin's tip lands on the top centre of the outline.
     */
    private int markerSize;


    /**
     * Converts both inputs into uniform JSON records, exhibitors first and then scheme objects,
     * each in input order. The same stroke keys are set on every record, so buildSchemeMarkup
     * always finds them. A record that fails with a JSONException is logged and left out, and the
     * remaining ones still load.
     */
    public SchemeMapPage(Context context,MediaFile scheme,ArrayList<Exhibitor>companies, ArrayList<SchemeObject> schemeObject,long startId, long selectedCompanyId, int strokeWidth, int markerSize){

        // Filled only in this constructor; the other methods read the list without changing it.
        objects = new ArrayList();

        this.strokeWidth = strokeWidth;
        this.markerSize = markerSize;

        this.startId = startId;
        this.selectedCompanyId = selectedCompanyId;

        this.scheme = scheme;
        this.context = context;





        // Each exhibitor's stored scheme position is parsed as a JSON object and then extended. A
        // position that is not a valid JSON object throws, which skips that exhibitor. The
        // position must also carry scheme_id; without it buildSchemeMarkup later skips the record,
        // extra islands included.
        for (Exhibitor exhibitor : companies){

            try {
                JSONObject point = new JSONObject(exhibitor.getSchemePos());
                // These put calls replace any values under the same keys in the stored position,
                // so every exhibitor outline starts with zero stroke width.
                point.put("stroke_width","0");
                point.put("color_stroke","#FF00FF");
                // companyId lets buildSchemeMarkup name the outline path_<id> and its marker slot
                // pointer_<id>, which showCompany looks up by id.
                point.put("companyId",exhibitor.getCompanyId());

                objects.add(point);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Scheme objects have no stored JSON, so each record is assembled from the object's
        // fields.
        for (SchemeObject schemeObj : schemeObject){

            try {
                JSONObject point = new JSONObject();
                point.put("stroke_width","0");
                point.put("color_stroke","#FF00FF");
                point.put("coord_svg",schemeObj.getCoords());
                // The presence of scheme_object_id marks the record as a scheme object.
                // buildSchemeMarkup then passes that id as linkClick's third argument and emits no
                // extra islands for the record.
                point.put("scheme_object_id",schemeObj.getRowId());
                // The object's level serves as its scheme id. buildSchemeMarkup compares it as
                // text with the current scheme id, so level 3 matches a scheme whose id is 3.
                point.put("scheme_id",String.valueOf(schemeObj.getLevel()));
                // If this company id is positive, the object's outline takes the id
                // path_<companyId>, the same id as that company's own outline. showCompany's
                // getElementById then returns whichever of the two comes first in the document.
                point.put("companyId", schemeObj.getCompanyId());


                objects.add(point);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }


    /**
     * White fill drawn at opacity 0, so outlines stay invisible yet still take taps.
     */
    final String def_color_fill = "#FFFfff";
    /**
     * Stroke colour of extra islands. Their width stays 0 until showCompany raises it for the
     * selected company.
     */
    final String def_color_stroke = "#FF00FF";



    /**
     * Returns the markup for one extra island of a company, or null when the island belongs to
     * another scheme or one of its fields can't be read. objectId is the company id. It is used
     * both in the tap handler and in the class dop_island_<id>, whose stroke showCompany widens.
     */
    private String buildObjectSvg(JSONObject dopIsland, long objectId){
        try {



            // getInt throws when scheme_id is missing or not numeric, and the catch below turns
            // that into a null result.
            if (dopIsland.getInt("scheme_id") == scheme.getId()) {



                // Stays empty unless choose equals 1, so by default an island gets no marker slot
                // of its own.
                String choose = "";

                if (dopIsland.has("choose")){
                    if (dopIsland.getInt("choose") == 1){
                        // The dop_island_pointer_<id> group is a slot that showCompany looks up by
                        // id. Its location-scheme class lets clearCompanySelection empty it.
                        choose = "<g class=\"location-scheme\" id=\"dop_island_pointer_"+objectId+"\"></g>\n ";
                    }
                }

                // Only two arguments are passed, so linkClick's third parameter defaults to -1 and
                // the iOS branch treats the tap as an exhibitor tap. The path data is HTML-encoded
                // so that quotes inside it stay within the d attribute.
                return "<a onclick=\"linkClick(this,"+objectId+")\">\n" +
                        "<path class=\"dop_island_" + objectId + "\" " +
                        "d=\"" + TextUtils.htmlEncode(dopIsland.getString("coord_svg")) + "\" " +
                        "fill=\"" + def_color_fill + "\" fill-opacity=\"0\" " +
                        " stroke=\"" + def_color_stroke + "\" stroke-width=\"0\"></path>\n" +

                        choose


                        + "</a>";

            }
        }catch (Exception e){
            // Any failure while reading the island gives null instead of propagating.
            e.printStackTrace();
            return null;
        }

        // Reached when the island's scheme_id differs from the current scheme id.
        return null;
    }





   /**
    * Takes the extension from the URL and looks up its MIME type in the platform map. For example,
    * a name ending in .png gives image/png. The result is null when the map has no entry for the
    * extension.
    */
   public static String getMimeType(String url) {
    String mimeType = null;
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    if (extension != null) {
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    return mimeType;
}

    /**
     * Builds the whole page on each call, with buildSchemeMarkup's output as the body. In the
     * script, showCompany first resets every path's stroke and empties every marker slot. It then
     * gives path_<id> the configured strokeWidth and places the marker symbol centred above its
     * bounding box. Example: markerSize 32 and a box at x 100, y 50, width 40 give offsets 16 and
     * 32, so the marker sits at x 100+20-16 = 104, y 50-32 = 18. Java's integer division drops the
     * half pixel of an odd markerSize: 25 gives 12. The offsets reach the script as strings, and
     * JavaScript's subtraction turns them back into numbers.
     */
    public String getHtmlPage(){



        // calcViewBox sets the SVG viewBox to the background image's natural pixel size and the
        // SVG's width and height to the image's rendered size, so path coordinates stay in image
        // pixels at any screen size. loaded() reads the route graph from LeadER. It maps each
        // point's company_id back to its key, which lets buildAndDrawShortRoute run a Dijkstra
        // search between two companies. findShortRoute returns false when the end can't be
        // reached. Otherwise drawShortRoute fills routeGroup with segments, A and B end markers
        // and level-change badges. When LeadER exists, loaded() runs from the inline bridge block
        // and again from DOMContentLoaded or the image load event.
        return "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "    <title>Document</title>\n" +
                "</head>\n" +
                "<style>\n" +
                "    .container {\n" +
                "    display: block;\n" +
                "    margin: auto;\n" +
                "}\n" +
                "#block-shema {\n" +
                "font-family: sans-serif;\n" +
                "}\n" +
                ".workspace-shema {\n" +
                "    position: relative;\n" +
                "}\n" +
                "img {\n" +
                "}\n" +
                ".workspace-svg {\n" +
                "   z-index: 9999;\n" +
                "    position: absolute;\n" +
                "}\n" +
                ".workspace-svg a:hover {\n" +
                "    cursor: pointer;\n" +
                "}\n" +
                ".start-point {\n" +
                "    position: absolute;\n" +
                "    width: 10px;\n" +
                "    height: 10px;\n" +
                "    background-color: aqua;\n" +
                "}\n" +
                "\n" +
                "/* Всплывающее окно */\n" +
                ".close-svg-link {\n" +
                "    display: block;\n" +
                "    float: right;\n" +
                "}\n" +
                ".close-svg-link:hover i {\n" +
                "    color: red;\n" +
                "    cursor: pointer;\n" +
                "}\n" +
                ".modal-svg {\n" +
                "    display: block;\n" +
                "    position: fixed;\n" +
                "    width: 100%;\n" +
                "    height: 100%;\n" +
                "    top: 0;\n" +
                "    left: 0;\n" +
                "    display: none;\n" +
                "    z-index: 2000;\n" +
                "}\n" +
                ".text-svg-link {\n" +
                "    display: block;\n" +
                "    margin: auto;\n" +
                "    padding: 20px;\n" +
                "    box-sizing: border-box;\n" +
                "    max-width: 920px;\n" +
                "    height: 600px;\n" +
                "    background-color: #fff;\n" +
                "    overflow-y: scroll;\n" +
                "    position: relative;\n" +
                "}\n" +
                ".text-svg-link div {\n" +
                "    padding: 25px;\n" +
                "}\n" +
                ".modal-svg-back {\n" +
                "    display: block;\n" +
                "    position: absolute;\n" +
                "    left: 0;\n" +
                "    top: 0;\n" +
                "    width: 100%;\n" +
                "    height: 100%;\n" +
                "    background-color: rgba(0,0,0,.5);\n" +
                "    z-index: -1;\n" +
                "}\n" +
                "\n" +
                "</style>\n" +
                "<!-- JSON для компании\n" +
                "    coord_svg - координаты ссылки\n" +
                "    color_fill - цвет ссылки (background)\n" +
                "    color_fill_h - цвет ссылки при наведении (background)\n" +
                "    color_stroke - цвет обводки ссылки\n" +
                "    color_stroke_h - цвет обводки ссылки при наведении\n" +
                "    logo_url - ссылка на логотип\n" +
                "    logo_coord_x - координаты логотипа X\n" +
                "    logo_coord_y - координаты логотипа Y\n" +
                "    logo_size - размер логотипа (ширина)\n" +
                "    text - текст во всплывающем окне\n" +
                " -->\n" +
                " <!-- JSON по умолчанию (используется если не заданы поля в JSON для компании) \n" +
                "    def_color_fill - цвет ссылки (background)\n" +
                "    def_color_fill_h - цвет ссылки при наведении (background)\n" +
                "    def_color_stroke - цвет обводки ссылки\n" +
                "    def_color_stroke_h - цвет обводки ссылки при наведении\n" +
                "-->\n" +
                "<body>\n" +
                "<div class=\"container\">\n" +
                "    <div class=\"interacivediagram\">\n" +
                "        <div id=\"block-shema\">\n" +
                        buildSchemeMarkup()
                + "        </div>\n" +
                "    </div>\n" +
                "</div>\n" +
                "</body>\n" +
                "<script type=\"text/javascript\">\n" +
                "var workspace_shema = document.querySelector('.workspace-shema');\n" +
                "var workspace_svg = document.querySelector('.workspace-svg');\n" +
                "var img_before_workspace = document.querySelector('.img-before-workspace');\n" +
                "var graph = {};\n" +
                "var points_graph = {};\n" +
                "var points = {};\n" +
                "const shema_defolt = {\n" +
                "  back: \"#000\",\n" +
                "}\n" +
                "\n" +
                "const card_svg = {\n" +
                "  coordinates_svg: \"m 271,687 l 276,0 l -2,184 l -276,0 z\",\n" +
                "}\n" +
                "\n" +
                "const linkClick = (eb, exhibitorId, schemeObjectId = -1) => {\n" +
                "\n" +
                "    const description = eb.querySelector('path').dataset.description;\n" +
                "\n" +
                "    if (typeof LeadER !== \"undefined\"){\n" +
                "    // Для Android\n" +
                "        LeadER.linkClick(description, exhibitorId,schemeObjectId);\n" +
                "        return;\n" +
                "    } else if (typeof webkit !== \"undefined\" && typeof webkit.messageHandlers !== \"undefined\"){\n" +
                "        // Для iOS\n" +
                "       if (schemeObjectId > 0){\n" +
                "            webkit.messageHandlers.schemeObjectClickHandler.postMessage(schemeObjectId)\n" +
                "        } else {\n" +
                "            webkit.messageHandlers.callbackHandler.postMessage(exhibitorId);\n" +
                "        }" +
                "                return;\n" +
                "    }\n" +
                "\n" +
                "}\n" +
                "\n" +
                "const findShortRoute = (graph, start, end) => {\n" +
                "        const distances = {};\n" +
                "        const visited = new Set();\n" +
                "        const path = {};\n" +
                "        for (const key in graph) {\n" +
                "            if (key !== start) {\n" +
                "                distances[key] = Infinity;\n" +
                "            } else {\n" +
                "                distances[start] = 0;\n" +
                "            }\n" +
                "        }\n" +
                "\n" +
                "        while (!visited.has(end)) {\n" +
                "            let lowestDistance = Infinity;\n" +
                "            let node = null;\n" +
                "\n" +
                "            for (const key in distances) {\n" +
                "                if (lowestDistance > distances[key] && !visited.has(key)) {\n" +
                "                    lowestDistance = distances[key];\n" +
                "                    node = key;\n" +
                "                }\n" +
                "            }\n" +
                "\n" +
                "            if (node == null) {\n" +
                "                alert('Путь не существует');\n" +
                "                return false;\n" +
                "            }\n" +
                "\n" +
                "            const neighbors = graph[node]\n" +
                "            for (const key in neighbors) {\n" +
                "                const newDistance = distances[node] + neighbors[key]\n" +
                "                if (newDistance < distances[key]) {\n" +
                "                    distances[key] = newDistance;\n" +
                "                    path[key] = node;\n" +
                "                }\n" +
                "            }\n" +
                "            visited.add(node);\n" +
                "        }\n" +
                "\n" +
                "        const shortPath = [];\n" +
                "        let current = end\n" +
                "        while (current !== start) {\n" +
                "            shortPath.unshift(current);\n" +
                "            current = path[current];\n" +
                "        }\n" +
                "        shortPath.unshift(start);\n" +
                "\n" +
                "        return shortPath;\n" +
                "    };\n" +
                "    \n" +
                "    const lightingBtnLevel = (level) =>{\n" +
                "    }\n" +
                "\n" +
                "    const changeLevel = (level) => {\n" +
                "    }\n" +
                "\n" +
                "    const routeColor = \"#f26300\"\n" +
                "\n" +
                "function clearRoute(){\n" +
                "        let route_group = document.getElementById('routeGroup')\n" +
                "        route_group.innerHTML = '';\n" +
                "}  const drawShortRoute = (path) => {\n" +
                "        let first = false;\n" +
                "        let x;\n" +
                "        let y;\n" +
                "        let last_x = null;\n" +
                "        let last_y = null;\n" +
                "\n" +
                "        let min_x = 10000000;\n" +
                "        let max_x = 0;\n" +
                "\n" +
                "        let min_y = 10000000;\n" +
                "        let max_y = 0;\n" +
                "\n" +
                "        let next_level = false;\n" +
                "        let prev_element = false;\n" +
                "        let change_level = false; // Сменился ли слой\n" +
                "        var lines = \"\"\n" +
                "        var text = \"\"\n" +
                "\n" +
                "        let route_group = document.getElementById('routeGroup')\n" +
                "\n" +
                "        for (let index = 0; index < path.length; index++) {\n" +
                "            let element = path[index];\n" +
                "            let next_element = null;\n" +
                "\n" +
                "            if (index == 0) changeLevel(points[element].level);\n" +
                "\n" +
                "            x = points[element].coordinate[0];\n" +
                "            y = points[element].coordinate[1];\n" +
                "\n" +
                "            if (path[index + 1]) {\n" +
                "                next_element = path[index + 1];\n" +
                "            }\n" +
                "\n" +
                "            if (change_level) {\n" +
                "                prev_element = path[index - 1];\n" +
                "            }\n" +
                "\n" +
                "            if (next_element) {\n" +
                "                if ((points[element].level) != (points[next_element].level)) {\n" +
                "                    next_level = true;\n" +
                "                }\n" +
                "            }\n" +
                "\n" +
                "            if (last_x != null && !change_level) {\n" +
                "\n" +
                "               lines += `<line class=\"short_line\" x1=\"${last_x}\" y1=\"${last_y}\" x2=\"${x}\" y2=\"${y}\" stroke=\"${routeColor}\" stroke-width=\"4\" />`\n" +
                "            }\n" +
                "\n" +
                "            if (change_level) {\n" +
                "                let prevLevelName = (document.getElementById('name_tab' + points[prev_element].level) || {innerText: points[prev_element].level}).innerText;\n" +
                "\n" +
                "\n" +
                "\n" +
                "                text += `<a onclick=\"changeLevel(${points[prev_element].level})\" data-toggle=\"tab\" class=\"short_point_nlevel\">\n" +
                "                    <rect x=\"${x - 6}\" y=\"${y - 6}\" rx=\"3\" ry=\"3\" width=\"12\" height=\"12\" stroke=\"${routeColor}\" fill=\"white\" stroke-width=\"1\" class=\"short_point\"/>\n" +
                "                    <text x=\"${x}\" y=\"${y}\" style=\"text-anchor: Middle; dominant-baseline: central;\" font-size=\"8\" font-weight=\"600\" fill=\"${routeColor}\">${prevLevelName}</text>\n" +
                "                    </a>`\n" +
                "\n" +
                "\n" +
                "                lightingBtnLevel(points[element].level);\n" +
                "\n" +
                "                change_level = false;\n" +
                "            } else {\n" +
                "                if (next_level) {\n" +
                "                    let nextLevelName = (document.getElementById('name_tab' + points[next_element].level) || {innerText: points[next_element].level}).innerText;\n" +
                "\n" +
                "\n" +
                "\n" +
                "                    text += `<a onclick=\"changeLevel(${points[next_element].level})\" data-toggle=\"tab\" class=\"short_point_nlevel\">\n" +
                "                    <rect x=\"${x - 6}\" y=\"${y - 6}\" rx=\"3\" ry=\"3\" width=\"12\" height=\"12\" stroke=\"${routeColor}\" fill=\"white\" stroke-width=\"1\" class=\"short_point\"/>\n" +
                "                    <text x=\"${x}\" y=\"${y}\" style=\"text-anchor: Middle; dominant-baseline: central;\" font-size=\"8\" font-weight=\"600\" fill=\"${routeColor}\">${nextLevelName}</text>\n" +
                "                    </a>`\n" +
                "\n" +
                "                    change_level = true;\n" +
                "                    next_level = false;\n" +
                "                } else {\n" +
                "\n" +
                "\n" +
                "\n" +
                "                    lines += `<circle class=\"short_point\" cx=\"${x}\" cy=\"${y}\" r=\"${(index == 0 || index == path.length - 1) ? '8' : '2'}\" fill=\"${routeColor}\"/>`\n" +
                "\n" +
                "                        text += `${index == 0 ? `<text x=\"${x}\" y=\"${y}\" style=\"text-anchor: Middle; dominant-baseline: central;\" font-size=\"11\" font-weight=\"600\" fill=\"white\">A</text>` : ''} ` +\n" +
                "                        `${index == path.length - 1 ? `<text x=\"${x}\" y=\"${y}\" style=\"text-anchor: Middle; dominant-baseline: central;\" font-size=\"12\" font-weight=\"600\" fill=\"white\">B</text>` : ''} `\n" +
                "\n" +
                "                    change_level = false;\n" +
                "                }\n" +
                "            }\n" +
                "\n" +
                "            last_x = points[element].coordinate[0];\n" +
                "            last_y = points[element].coordinate[1];\n" +
                "\n" +
                "        min_y = Math.min(min_y, last_y - 4)\n" +
                "        max_y = Math.max(max_y, last_y + 20)\n" +
                "\n" +
                "        min_x = Math.min(min_x, last_x - 4)\n" +
                "        max_x = Math.max(max_x, last_x + 20)\n" +
                "\n" +
                "\n" +
                "\n" +
                "\n" +
                "            route_group.innerHTML = '';\n" +
                "            route_group.insertAdjacentHTML('beforeend',lines + text)\n" +
                "\n" +
                "        }\n" +
                "if (min_y < 0) {min_y = 0}\n" +
                "if (min_x < 0) {min_x = 0}\n" +
                "\n" +
                "if (route_group) {\n" +
                "var w = route_group.getBoundingClientRect().width;\n" +
                "var h = route_group.getBoundingClientRect().height;\n" +
                "\n" +
                "/*\n" +
                "window.setTimeout(function(){\n" +
                "window.scroll({\n" +
                "  top: getOffset(route_group).top - getViewport()[1]/2 + h/2,\n" +
                "left: getOffset(route_group).left - getViewport()[0]/2 + w/2,\n" +
                "  behavior: 'smooth'\n" +
                "});\n" +
                "})*/\n" +
                "\n" +
                "        min_x = min_x - w/2\n" +
                "        min_y = min_y - h/2\n" +
                "        if (min_x < 0) {\n" +
                "        min_x = 0\n" +
                "}\n" +
                "\n" +
                "        if (min_y < 0) {\n" +
                "        min_y = 0\n" +
                "}\n" +
                "\n" +
                "        max_x = max_x + w\n" +
                "        max_y = max_y + h\n" +
                "    if (typeof LeadER !== \"undefined\"){\n" +
                "    // Для Android\n" +
                " let bbox = route_group.getBBox();        LeadER.scrollToCompany(bbox.y, bbox.x, h, w);\n" +
                "    } else if (typeof webkit !== \"undefined\" && typeof webkit.messageHandlers !== \"undefined\"){\n" +
                "        // Для iOS\n" +
                "\n" +
                "\n" +
                "\n" +
                "webkit.messageHandlers.zoomHandler.postMessage({\"x\":getOffset(route_group).top,\"y\":getOffset(route_group).left,\"w\":w,\"h\":h,\"min_x\":min_x,\"max_x\":max_x,\"min_y\":min_y,\"max_y\":max_y});\n" +
                "\n" +
                "\n" +
                "\n" +
                "// \"lines\":lines+text,\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "}\n" +
                "\n" +
                "    };\n" +

                "function clearCompanySelection(){\n" +
                "   let paths = document.getElementsByTagName(\"path\");\n" +
                "   for(let i = 0;i < paths.length; i++)\n" +
                "   {\n" +
                "        paths[i].setAttribute(\"stroke-width\", \"0\")\n" +
                "   }\n" +
                "\n" +
                "   let points = document.getElementsByClassName(\"location-scheme\");\n" +
                "   for(let i = 0;i < points.length; i++)\n" +
                "   {\n" +
                "        points[i].innerHTML='';\n" +
                "   }\n" +
                "}" +

                "function showCompany(compId){\n" +
                "   let companyPath = document.getElementById(\"path_\" + compId);\n" +
                "   let pointerPath = document.getElementById(\"pointer_\" + compId);\n" +
                "   let dopIslandPointerPath = document.getElementById(\"dop_island_pointer_\" + compId);\n" +
                "\n" +
                "   let dopIslands = document.getElementsByClassName(\"dop_island_\" + compId);\n" +
                "\n" +

                "clearCompanySelection();\n" +

                "\n" +
                "\n" +
                "    if (companyPath != null){\n" +
                "           companyPath.setAttribute(\"stroke-width\", \""+ strokeWidth +"\")\n" +
                "\n" +
                "       //    var w = companyPath.getBoundingClientRect().width;\n" +
                "        //   var h = companyPath.getBoundingClientRect().height;\n" +
                "    const bBox = companyPath.getBBox();\n" +
                "let m = getMCoordinates(companyPath.getAttribute('d')); //first M command\n" +
                "var w = bBox.width;\n" +
                "var h = bBox.height;\n" +
                "var dx = \""+ markerSize/2 +"\"\n" +
                "var dy = \""+ markerSize +"\"\n" +
                "let x = bBox.x + w/2 - dx;\n" +
                "let y =  bBox.y - dy;\n" +
                "\n" +
                "if (pointerPath != null){\n" +
                "\n" +
                "\n" +
                "    pointerPath.innerHTML = '<use xlink:href=\"#location_scheme\" id=\"selectedMapMarker\" x=\"'+ x +'\" y=\"'+y+'\"></use>';\n" +
                "\n" +
                "\n" +
                "    for(let i = 0;i < dopIslands.length; i++)\n" +
                "   {\n" +
                "    dopIslands[i].setAttribute(\"stroke-width\", \""+ strokeWidth +"\")\n" +
                "   }\n" +
                "\n" +
                "\n" +
                "}\n" +
                "\n" +
                "let offset = getOffset(companyPath);\n" +
                "    if (typeof webkit !== \"undefined\" && typeof webkit.messageHandlers !== \"undefined\"){\n" +
                "        // Для iOS\n" +
                "window.setTimeout(function(){\n" +
                "\n" +
                "        webkit.messageHandlers.zoomHandler.postMessage({\"x\":offset.top - w*2,\"y\":offset.left *2,\"w\":w*4,\"h\":h*4,\"min_x\":offset.left -w*2,\"max_x\":offset.left + w*4 ,\"min_y\":offset.top - h*2,\"max_y\":offset.top + h*4});\n" +
                "\n" +
                "},500)\n" +
                "\n" +
                "    }\n" +
                "\n" +
                " if (typeof LeadER !== \"undefined\"){\n" +
                "       LeadER.scrollToCompany(bBox.y, bBox.x, h, w);\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    }\n" +
                "}" +
                "function setImageBase64(data){\n" +
                "document.getElementById('bgImage').src = data;\n" +
                "calcViewBox();\n" +
                "}\n" +

                "function getViewport() {\n" +
                "\n" +

                " var viewPortWidth;\n" +
                " var viewPortHeight;\n" +
                "\n" +

                " // the more standards compliant browsers (mozilla/netscape/opera/IE7) use window.innerWidth and window.innerHeight\n" +
                " if (typeof window.innerWidth != 'undefined') {\n" +
                "   viewPortWidth = window.innerWidth,\n" +
                "   viewPortHeight = window.innerHeight\n" +
                " }\n" +
                "\n" +

                "// IE6 in standards compliant mode (i.e. with a valid doctype as the first line in the document)\n" +
                " else if (typeof document.documentElement != 'undefined'\n" +
                " && typeof document.documentElement.clientWidth !=\n" +
                " 'undefined' && document.documentElement.clientWidth != 0) {\n" +
                "    viewPortWidth = document.documentElement.clientWidth,\n" +
                "    viewPortHeight = document.documentElement.clientHeight\n" +
                " }\n" +
                "\n" +

                " // older versions of IE\n" +
                " else {\n" +
                "   viewPortWidth = document.getElementsByTagName('body')[0].clientWidth,\n" +
                "   viewPortHeight = document.getElementsByTagName('body')[0].clientHeight\n" +
                " }\n" +
                " return [viewPortWidth, viewPortHeight];\n" +
                "}\n" +

                "function getOffset(el) {\n" +
                "  const rect = el.getBoundingClientRect();\n" +
                "  return {\n" +
                "    left: rect.left + window.scrollX,\n" +
                "    top: rect.top + window.scrollY\n" +
                "  };\n" +
                "}\n" +
                "\n" +
                "function getMCoordinates(d){\n" +
                "  \n" +
                "  let dArray = d\n" +
                "  // remove new lines and tabs\n" +
                "  .replace(/[\\n\\r\\t]/g, \"\")\n" +
                "  // replace comma with space\n" +
                "  .replace(/,/g, \" \")\n" +
                "  // add space before minus sign\n" +
                "  .replace(/-/g, \" -\")\n" +
                "  // decompose multiple decimal delimiters like 0.5.5 => 0.5 0.5\n" +
                "  .replace(/(\\.)(\\d+)(\\.)(\\d+)/g, \"$1$2 $3$4\")\n" +
                "  // split multiple zero valuues like 0 05 => 0 0 5\n" +
                "  .replace(/( )(0)(\\d+)/g, \"$1 $2 $3\")\n" +
                "  // add space between command letter and values\n" +
                "  .replace(/([mlcsqtahvz])/gi, \"|$1 \")\n" +
                "  .trim()\n" +
                "  .split(\" \")\n" +
                "  .filter(Boolean);\n" +
                "  \n" +
                "  let M = {x: +dArray[1], y: +dArray[2]}\n" +
                "  return M;\n" +
                "  \n" +
                "}\n" +

                "function buildAndDrawShortRoute(from, to){\n" +
                "// 62436, 90489\n" +
                "        let path = findShortRoute(graph,points_graph[from],points_graph[to])\n" +
                "        if (path == false){\n" +
                "\n" +
                "    if (typeof LeadER !== \"undefined\"){\n" +
                "    // Для Android\n" +
                "        LeadER.showAlert(\""+ context.getResources().getString(R.string.routeNotFound)+ "\");\n" +
                "    } else if (typeof webkit !== \"undefined\" && typeof webkit.messageHandlers !== \"undefined\"){\n" +
                "        // Для iOS\n" +
                "        webkit.messageHandlers.callbackHandler.postMessage(\""+ context.getResources().getString(R.string.routeNotFound)+ "\");\n" +
                "    }\n" +
                "\n" +
                "            return\n" +
                "        }\n" +
                "        drawShortRoute(path)\n" +
                "}" +
                "var naturalWidth = 0;\n" +
                "var naturalHeight = 0;\n" +
                "function calcViewBox(){\n" +
                "    if (naturalWidth == 0 || naturalHeight == 0){\n" +
                "naturalWidth = img_before_workspace.naturalWidth;\n" +
                "naturalHeight = img_before_workspace.naturalHeight;\n" +
                "img_before_workspace.style.minWidth = \"100%\";\n" +
                "}" +
                "  workspace_svg.setAttribute(\"viewBox\", '0 0 ' + naturalWidth + ' ' + naturalHeight);\n" +

                "  workspace_svg.setAttribute(\"width\", img_before_workspace.width);\n" +
                "  workspace_svg.setAttribute(\"height\", img_before_workspace.height);" +

                "}\n" +
                "\n" +
                " if (typeof LeadER !== \"undefined\"){\n" +
                "        setImageBase64(LeadER.getImageBase64Data());\n" +
                "LeadER.setImageSize(naturalWidth,naturalHeight);\n" +
                "let viewPortSize = getViewport();\n" +
                "LeadER.setViewPortSize(viewPortSize[0],viewPortSize[1]);\n" +
                "loaded();" +
                "    }\n" +
                "\n" +
                "function loaded(){\n" +
                " if (typeof LeadER !== \"undefined\"){\n" +
                "        points = JSON.parse(LeadER.getRoutes());\n" +
                "  for (const key in points) {\n" +
                "            graph[key] = points[key].routes;\n" +
                "            if (key != 0) {\n" +
                "                points_graph[points[key].company_id] = key;\n" +
                "            }" +
                "        }" +
                "    }\n" +
                "calcViewBox();\n" +
                "window.onresize = function(event){\n" +
                "    calcViewBox();\n" +
                "}\n" +
                "if ("+selectedCompanyId+" >= 0) {\n" +
                "showCompany("+selectedCompanyId+");\n" +
                "} if (typeof LeadER !== \"undefined\"){\n" +
                "        LeadER.done();\n" +
                "    }\n" +
                "}\n" +
                "\n" +
                "document.addEventListener(\"DOMContentLoaded\", function(event) { \n" +
                "\n" +
                "var img = document.getElementById('bgImage')\n" +
                "\n" +
                "\n" +
                "if (img.complete) {\n" +
                "  loaded();\n" +
                "} else {\n" +
                "  img.addEventListener('load', loaded);\n" +
                "\n" +
                "}\n" +
                "});\n" +
                "</script>\n" +
                "</html>";
    }

    /**
     * Turns the scheme's cached file into a base64 data URI, typed by the extension of the cached
     * file's name. For a cached file named plan.svg the result starts with
     * data:image/svg+xml;base64. The file is read as text, trimmed and encoded from its UTF-8
     * bytes.
     */
    public String getDataUri(){
        AppPrefs prefs = AppPrefs.getInstance(context);
        String data = scheme.cachedFile(context,prefs).getName();
        scheme.readImageSize(context,prefs);

        String encoded = null;
        try {
            // Base64.DEFAULT breaks the encoded output into lines. trim only removes whitespace
            // around the file text before encoding.
            encoded = android.util.Base64.encodeToString(scheme.readCachedText(context,prefs).trim().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "data:"+ getMimeType(data)+ ";base64,"+ encoded;
    }



    /**
     * Produces the SVG layer in record order. The marker symbol comes first. Each record then adds
     * its extra islands and, when its scheme_id matches, its main outline, logo, optional label
     * and marker slot. The empty route group comes last, followed by the background image. Later
     * SVG elements paint over earlier ones, so routes drawn into routeGroup lie above all
     * outlines.
     */
    public String buildSchemeMarkup(){

        String.format("#%06X",0xFFFFFF & context.getResources().getColor(R.color.textColorHint));
        StringBuilder shema                     = new StringBuilder();

        // These values are declared outside the loop. The logo, popup text and label fields are
        // reset for each record. The others are only overwritten when a record has the key, so a
        // record that lacks coord_svg or similar fields reuses the previous record's value.
        String shema_id;
        // Every record from the constructor sets color_stroke, so this black default is replaced
        // before it is used.
        String color_stroke                   = "#000000";
        String logo_coord_x                   = "0";
        String logo_coord_y                   = "0";
        String logo_size                      = "200";
        String logo_url                       = "";
        String coord_svg                      = "";
        String text                           = "";
        String stroke_width = "0";
            long  ctoId;
            long compId;

            String name_transf = "";
            String name_text = "";
            String name_size="1";

        // Records come in constructor order, exhibitors before scheme objects, so where outlines
        // overlap a scheme object's outline paints over an exhibitor's.
        for (Iterator iterator = objects.iterator(); iterator.hasNext(); ) {
            JSONObject JOO = (JSONObject) iterator.next();
            logo_coord_x = "0";
            logo_coord_y = "0";
            logo_size = "200";
            logo_url = "";
            text = "";
            name_transf = "";
            name_text = "";
            name_size = "1";

            try {
                // scheme_id is required. If it is missing, getString throws and the catch skips
                // the whole record, extra islands included.
                shema_id = JOO.getString("scheme_id");
                if (JOO.has("color_fill")) {
                    JOO.getString("color_fill");
                }
                if (JOO.has("color_fill_h")) {
                    JOO.getString("color_fill_h");
                }
                if (JOO.has("color_stroke")) {
                    color_stroke = JOO.getString("color_stroke");
                }
                if (JOO.has("color_stroke_h")) {
                    JOO.getString("color_stroke_h");
                }

                // Logo position and width go into the image element unchanged. The defaults x 0, y
                // 0 and width 200 apply when a key is missing.
                if (JOO.has("logo_coord_x")) {
                    logo_coord_x = JOO.getString("logo_coord_x");
                }
                if (JOO.has("logo_coord_y")) {
                    logo_coord_y = JOO.getString("logo_coord_y");
                }
                if (JOO.has("logo_size")) {
                    logo_size = JOO.getString("logo_size");
                }
                if (JOO.has("logo_url")) {
                    logo_url = JOO.getString("logo_url");
                }
                if (JOO.has("name_text")) {
                    name_text = JOO.getString("name_text");
                }
                if (JOO.has("name_font")) {
                    JOO.getString("name_font");
                }
                if (JOO.has("name_size")) {
                    name_size = JOO.getString("name_size");
                }
                if (JOO.has("text")) {
                    text = JOO.getString("text");
                }
                if (JOO.has("coord_svg")) {
                    coord_svg = JOO.getString("coord_svg");
                }
                // name_transf holds the translation part of the label's transform matrix. An empty
                // value means no label is drawn.
                if (JOO.has("name_transf")) {
                    name_transf = JOO.getString("name_transf");
                }

                // -1 marks a record that is not a scheme object; only constructor records built
                // from scheme objects carry scheme_object_id.
                ctoId = -1L;

                if (JOO.has("scheme_object_id")) {
                    // The id is read as text and parsed to a long.
                    ctoId = Long.parseLong(JOO.getString("scheme_object_id"));
                }

                // -1 when the record has no companyId key.
                compId = -1L;

                if (JOO.has("companyId")) {
                    compId = JOO.getLong("companyId");
                }

                long objId;
                // The outline id prefers the company. A record with companyId 42 gets path_42 and
                // pointer_42 whatever its scheme object id. A record with companyId 0 and
                // scheme_object_id 7 gets path_7 and pointer_7.
                if (compId > 0){
                    objId = compId;
                } else {
                    objId = ctoId;
                }

                // Дополнительные острова
                if (ctoId == -1) {



                    // Extra islands are read only for records that are not scheme objects. Each
                    // island carries its own scheme_id, so buildObjectSvg filters it, not this
                    // record's scheme id. dop_island may be one object or an array of them; JSON
                    // null and other types are ignored.
                    if (JOO.has("dop_island") && !JOO.isNull("dop_island")) {
                        Object oDopIsland = JOO.get("dop_island");

                        if (oDopIsland instanceof JSONObject) {
                            // Islands are tagged with the company id, so showCompany widens their
                            // stroke along with the main outline.
                            shema.append(buildObjectSvg((JSONObject) oDopIsland,compId));
                        } else if (oDopIsland instanceof JSONArray) {
                            JSONArray JAdopIsland = (JSONArray) oDopIsland;
                            // getJSONObject throws if an array entry is not an object. That ends
                            // this record at that entry, and islands already appended stay in the
                            // markup.
                            for (int i = 0; i < JAdopIsland.length(); i++) {
                                shema.append(buildObjectSvg(JAdopIsland.getJSONObject(i),compId));
                            }
                        }
                    }
                }

                // Compared as text, ignoring case, so a scheme id of 3 matches a record whose
                // scheme_id is "3".
                if (shema_id.equalsIgnoreCase(String.valueOf(scheme.getId()))) {

                    // Основные острова

                    if (JOO.has("stroke_width")) {
                        // Every constructor record sets this to 0, so outlines start with no
                        // visible stroke until showCompany widens the selected one.
                        stroke_width = JOO.getString("stroke_width");
                    }

                    // Passes both ids so the host can tell an exhibitor tap, where the scheme
                    // object id is -1, from a scheme-object tap. The iOS branch of linkClick uses
                    // the scheme-object handler only when that id is above 0.
                    shema.append("<a onclick=\"linkClick(this,"+compId+","+ctoId+")\">" +
                            "\n<path class=\"path0\" " +
                            "id=\"path_" + objId + "\" ");


                    // data-description holds the HTML-encoded markup of the logo image and popup
                    // text. The browser decodes the attribute, and linkClick reads the markup back
                    // through dataset.description and passes it to the Android host. The text goes
                    // into that markup without encoding, so any HTML in it survives as markup.
                    shema.append("d=\""+ TextUtils.htmlEncode(coord_svg) +"\" "+
                            "fill=\""+ def_color_fill +"\" " +
                            "fill-opacity=\"0\" " +

                            "stroke-alignment=\"outside\" "+
                            "stroke=\""+ TextUtils.htmlEncode(color_stroke) +"\" " +
                            "stroke-width=\""+TextUtils.htmlEncode(stroke_width)+"\" " +

                            "data-description=\"" + TextUtils.htmlEncode("<img src='"+ TextUtils.htmlEncode(logo_url) +"'>" +
                            "<p>"+ text +"</p>") + "\"" +
                            "></path>" + "\n"
                    );

                    // The logo element is emitted for every matching record, with an empty href
                    // when logo_url is missing.
                    shema.append("<image xlink:href=\"" + TextUtils.htmlEncode(logo_url) + "\" x=\"" + TextUtils.htmlEncode(logo_coord_x) + "\" y=\"" + TextUtils.htmlEncode(logo_coord_y) + "\" width=\"" + TextUtils.htmlEncode(logo_size) + "\"></image>" + "\n");


                    if (!TextUtils.isEmpty(name_transf)) {


                        // matrix(1 0 0 1 tx ty) is a pure translation, so name_transf must hold
                        // two numbers. For example, "120 45" places the label at x 120, y 45.
                        shema.append("<text " + "transform=\"matrix(1 0 0 1 " + TextUtils.htmlEncode(name_transf) + ")\" font-family=\"" + "" + "\" " +
                                "font-size=\"" + TextUtils.htmlEncode(name_size) + "\"" +

                                ">" + TextUtils.htmlEncode(name_text) + "</text>");

                    }


                   // Empty group that showCompany fills with the marker and clearCompanySelection
                   // empties again.
                   shema.append("<g class=\"location-scheme\" id=\"pointer_"+objId+"\">\n" +
                           "                                            </g>");


                    // The anchor wraps the outline, logo, label and marker slot, so a tap on any
                    // of them reaches linkClick. linkClick reads the description from the first
                    // path inside the anchor, which is the outline.
                    shema.append("</a>");
                }
            } catch (JSONException e) {
                // A JSON error skips the rest of the current record only. Anything it has already
                // appended stays, and the loop goes on with the next record.
                e.printStackTrace();
            }
        }

        // Inserted at the front after the loop so the marker symbol is defined before any outline.
        // showCompany draws it through a use element pointing at #location_scheme, sized
        // markerSize by markerSize.
        shema.insert(0,
                "<div class=\"workspace-shema\">\n" +
                        "                <svg class=\"workspace-svg\" >\n" +
                        "<symbol id=\"location_scheme\">\n" +
                        "<svg id=\"f79505cb-c36b-44d0-ab9d-28dbf22bd09d\" data-name=\"bb3e0bad-2cee-4d32-bc5c-84775ec74325\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 32 32\" width=\""+markerSize+"\" height=\""+markerSize+"\"><defs><style>.e73a6d88-a9f4-4962-93ad-fd93e0f68afd{fill:none;}.f8b58bd8-7755-4692-8f02-8141e4db6f50{fill:#fff;}.e9935d34-b69c-49a2-b37d-5c1e5030ab85{fill:#f0f;stroke:#333;stroke-miterlimit:10;stroke-width:1.39px;}</style></defs><title>map-marker-ttt-04-01</title><circle class=\"e73a6d88-a9f4-4962-93ad-fd93e0f68afd\" cx=\"16.2\" cy=\"1.2\" r=\"4\"/><circle class=\"f8b58bd8-7755-4692-8f02-8141e4db6f50\" cx=\"16.19\" cy=\"11.31\" r=\"4.43\"/><path class=\"e9935d34-b69c-49a2-b37d-5c1e5030ab85\" d=\"M16.2,1.93a9.71,9.71,0,0,0-9.71,9.71h0c0,7.29,9.71,18,9.71,18s9.71-10.75,9.71-18A9.71,9.71,0,0,0,16.2,1.93Zm0,13.18a3.47,3.47,0,1,1,3.47-3.47h0A3.47,3.47,0,0,1,16.2,15.11Z\"/></svg>" +
                        "                            </symbol>"
        );

        // routeGroup is the container that drawShortRoute fills and clearRoute empties. bgImage
        // has no source here: setImageBase64 sets it, and calcViewBox reads its natural and
        // rendered size.
        shema.append(
                "<g id=\"routeGroup\"></g>\n" +
                        "</svg>\n" +
                        "                <img class=\"img-before-workspace\" id=\"bgImage\" alt=\"\" style=\"min-width: 100%\"'>\n" +
                        "            </div>\n"
        );

        return shema.toString();
    }
}
