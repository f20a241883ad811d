/*
 * Presents an in-memory char array as a read-only java.sql.Clob. Reads go straight to the array:
 * length, substrings and character readers use 1-based positions validated by checkRange, and the
 * ASCII stream converts the whole text through StringUtils. Every method that searches, writes or
 * truncates throws the SQLException built by SqlErrors, so no Clob call changes the content.
 */
package FenreRo;

import java.sql.Clob;
import java.sql.SQLException;

/**
 *      A CLOB backed by a character array.
 */
class CharArrayClob implements java.sql.Clob 
{
    /**
     * The caller's array is stored as given, without copying, and every read method works on it
     * directly.
     */
    private char[] chars;

    public CharArrayClob(
        char[] chars)
    {
        this.chars = chars;
    }
    
    @Override
    public long length()
        throws SQLException
    {
        return this.chars.length;
    }
    
    // 1-based
    @Override
    public String getSubString(
        long pos, 
        int length)
        throws SQLException
    {
        // Positions are 1-based: for chars "hello", pos 2 and length 3 pass the check (offset 1,
        // 1+3 <= 5) and return "ell".
        checkRange(pos, length);
        return new String(this.chars, (int)pos-1, length);
    }

    @Override
    public java.io.Reader getCharacterStream()
        throws SQLException
    {
        return new java.io.CharArrayReader(this.chars);
    }
    
    @Override
    public java.io.InputStream getAsciiStream()
        throws SQLException
    {
        // The whole array is converted on each call; if StringUtils.toBytes throws, the exception
        // is swallowed and the caller gets null instead of a stream.
        String s = new String(this.chars);
        try
        {
            return new java.io.ByteArrayInputStream(StringUtils.toBytes(s));
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    @Override
    public long position(
        String searchstr,
        long start) 
        throws SQLException
    {
        // Searching is not implemented, so both position overloads fail with an SQLException
        // rather than returning a value.
        throw SqlErrors.createException("position() is not supported.");
    }
    
    @Override
    public long position(
        Clob searchstr, 
        long start)
        throws SQLException
    {
        throw SqlErrors.createException("position() is not supported.");
    }
    
    @Override
    public int setString(
        long pos, 
        String str) 
        throws SQLException
    {
        throw SqlErrors.createException("setString() is not supported.");
    }
    
    @Override
    public int setString(
        long pos, 
        String str, 
        int offset, 
        int len) 
        throws SQLException
    {
        throw SqlErrors.createException("setString() is not supported.");
    }
    
    @Override
    public java.io.OutputStream setAsciiStream(
        long pos) 
        throws SQLException
    {
        throw SqlErrors.createException("setAsciiStream() is not supported.");
    }
    
    @Override
    public java.io.Writer setCharacterStream(
        long pos)
        throws SQLException
    {
        throw SqlErrors.createException("setCharacterStream() is not supported.");
    }
    
    @Override
    public void truncate(
        long len)
        throws SQLException
    {
        // Like the setters and stream writers, truncate refuses, keeping the value read-only
        // through this interface.
        throw SqlErrors.createException("truncate() is not supported.");
    }
    
    /**
     * Nothing is held that needs releasing.
     */
    @Override
    public void free()
        throws SQLException
    {
    }
    
    @Override
    public java.io.Reader getCharacterStream(
        long pos, 
        long length)
        throws SQLException
    {
        // The same 1-based rules as getSubString apply, and the reader covers chars pos-1 up to
        // pos-2+length of the array.
        checkRange(pos,length);
        return new java.io.CharArrayReader(this.chars, (int)pos-1, (int)length);
    }

    /**
     * Check that the given position (offset) and length is within
     * the range of the string.
     *
     * @param pos the start position (1-based)
     * @param len the length of the requested substring
     * @exception SQLException if the sub string is out of range
     */
    private void checkRange(
        long pos,
        long len) 
        throws SQLException
    {
        final int slen = this.chars.length;
        // An offset equal to slen is accepted, so with 5 chars pos 6 and length 0 give an empty
        // result, while pos 7 fails here.
        final int offset = (int)pos-1;
        if (offset < 0 || offset > slen)
        {
            throw SqlErrors.createException(
                MessageFormatter.format("{0} out of range: The '{1}' must be between {2} and {3}.", "Index", "pos", 1, length()));
        }
        // Rejects a range running past the end: with 5 chars, pos 4 (offset 3) and len 3 give 6 >
        // 5 and fail.
        if (offset+len > slen)
        {
            throw SqlErrors.createException(
                MessageFormatter.format("{0} out of range: The '{1}' must be less than {2}.", "Length", "length", slen));
        }
    }
}
