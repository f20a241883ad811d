package FenreRo;

import java.util.ArrayList;

/** The audience values of a sign-in assertion. */
class AudienceList {
    private final ArrayList<String> values = new ArrayList<String>();

    public int getCount() {
        return values.size();
    }

    public String getValue(int index) {
        return values.get(index);
    }
}
