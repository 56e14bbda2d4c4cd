/*
 * Holds what getBundleByExpo gathers for one exposition: Rubricators rows grouped by company id,
 * and the set of every directory id those rows mention.
 */
package app.db2;

import java.util.HashMap;
import java.util.HashSet;

public class RubricatorBundle {

    //key: id компании
    private HashMap rubricatorsByDirectory;
    private HashSet ids;

    public HashSet getIds() {
        return ids;
    }

    public HashMap getRubricatorsByDirectory() {
        return rubricatorsByDirectory;
    }

    public void setIds(HashSet ids) {
        this.ids = ids;
    }

    public void setRubricatorsByDirectory(HashMap rubricatorsByDirectory) {
        this.rubricatorsByDirectory = rubricatorsByDirectory;
    }
}
