/*
 * Holder for two package-visible ints, start and end, set by its constructor.
 */
package FenreRo;

public class IntPair 
{
    IntPair(int start, int end)
    {
        this.start = start;
        this.end = end;
    }
    
    int start;
    int end;
}
