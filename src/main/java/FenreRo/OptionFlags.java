/*
 * Holds three public, non-final boolean flags, each starting as true.
 */
package FenreRo;

class OptionFlags
{
    public boolean preserveOrder = true;
    public boolean validate = true;
    public boolean normalize = true;
}
