package FenreRo;

class LocatedException extends DialectException
{
	String file;
	int line;
	ParseContext context;
	static public String describeLocation(ParseContext c)
	{
		String result="";
		if ((null != c) && (null != c.source) && (null != c.source.file)) {
			result+= "\n File: "+FileNames.displayName(c.source.file)+"\n Line: "+(c.line-c.source.startLine);
		}
		return result;
	}

	public LocatedException(String code, String message, ParseContext context)
	{
		super(code, message, describeLocation(context));
		file="";
		line= 0;

		// Without a context or source, file stays "" and line stays 0.
		if (null != context) {
			if (null != context.source) {
				file= FileNames.displayName(context.source.file);
				line= context.line-context.source.startLine;
			}
		}
		
		this.context= context;
	}
}
