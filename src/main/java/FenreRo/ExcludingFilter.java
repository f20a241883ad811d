package FenreRo;

import java.util.ArrayList;
import java.util.List;

/**
 * Excluding filter which removes certain columns names from the result.
 */
public class ExcludingFilter implements ResultFilter {

    /**
     * Excluded columns, specified as an array of string prefixes.
     */
    private String[] excludedPrefixes = null;

    /**
     * Set prefixes for columns which will be excluded from the result
     *
     * @param excludedPrefixes array of strings which represent the prefixes of excluded columns
     */
    public void setExcludedPrefixes(String[] excludedPrefixes) {
        this.excludedPrefixes = excludedPrefixes;
    }

    /**
     * Call filter method in order to filter out specified columns
     *
     * @param vt - result view table
     */
    @Override
    public void filterExcluded(ResultView vt) throws Exception {
        //no filter specified
        if (this.excludedPrefixes == null) return;

        //list to hold included attributes
        List attrs = new ArrayList();

        //loop through the attributes
        for (ColumnMapping m : vt.attributes) {
            boolean include = true;

            //loop through all excluded prefixes
            for (String prefix : this.excludedPrefixes) {
                //if the name starts with prefix, we exclude the column
                if (m.getName().startsWith(prefix)) {
                    include = false;
                    break;
                }
            }
            //if include, add to the list
            if (include) attrs.add(m);
        }
        vt.selectedAttributes = (ColumnMapping[]) attrs.toArray(new ColumnMapping[0]);
    }
}
