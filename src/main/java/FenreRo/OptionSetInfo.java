package FenreRo;

/** One option set as read from RetrieveAllOptionSets: its name, labels and options. */
class OptionSetInfo {
    String typeName;
    String name;
    String isGlobal;
    String optionSetType;
    String displayName;
    String description;
    /** One line per option: label TAB value (TAB state). */
    StringBuilder optionsText = new StringBuilder();
    /** The option labels, comma separated. */
    StringBuilder valueList = new StringBuilder();

    void reset() {
        typeName = null;
        name = null;
        isGlobal = null;
        optionSetType = null;
        displayName = null;
        description = null;
        optionsText.setLength(0);
        valueList.setLength(0);
    }
}
