package FenreRo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.Test;

class A13RequestStreamsTest {

    @Test
    void opensTheRequestBody() throws Exception {
        ByteArrayInputStream body = new ByteArrayInputStream("<fetch/>".getBytes("UTF-8"));
        ServletInputStream stream = new ServletInputStream() {
            @Override public int read() { return body.read(); }
            @Override public boolean isFinished() { return body.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(ReadListener l) { }
        };
        Object request = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> {
                if (method.getName().equals("getInputStream")) {
                    return stream;
                }
                throw new UnsupportedOperationException(method.getName());
            });

        try (InputStream in = RequestStreams.openRequestStream(request)) {
            assertEquals("<fetch/>", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
