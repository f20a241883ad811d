package FenreRo;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

class RequestStreams
{
	public static InputStream openRequestStream(Object requestObj) throws IOException
	{
		return ((HttpServletRequest) requestObj).getInputStream();
	}


}
