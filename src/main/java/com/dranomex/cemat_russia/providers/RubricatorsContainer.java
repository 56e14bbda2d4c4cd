/*
 * Carries the two results of RubricatorProvider.selectByExpositionId: lists of Rubricator keyed by
 * company id, and the set of all directory ids seen. Both fields stay null until their setters
 * run, and the getters return the stored collections themselves.
 */
package com.dranomex.cemat_russia.providers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class RubricatorsContainer {
    private HashSet<Long> mRubricatorValues;
    private HashMap<Long, ArrayList<Rubricator>> mRubricators;

    public HashSet<Long> getRubricatorValues() {
        return mRubricatorValues;
    }

    public void setRubricatorValues(HashSet<Long> mRubricatorValues) {
        this.mRubricatorValues = mRubricatorValues;
    }

    public HashMap<Long, ArrayList<Rubricator>> getRubricators() {
        return mRubricators;
    }

    public void setRubricators(HashMap<Long, ArrayList<Rubricator>> mRubricators) {
        this.mRubricators = mRubricators;
    }
}
