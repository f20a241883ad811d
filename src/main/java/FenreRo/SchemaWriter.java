package FenreRo;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** Writes a schema file: the schema's XML indented, with or without the XML declaration. */
class SchemaWriter {
    static void write(ExecuteRequest request, String xml, String path, int indent, boolean declaration) throws DialectException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, indent > 0 ? "yes" : "no");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            StringWriter out = new StringWriter();
            t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            File file = new File(path);
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw ErrorFactory.create("The schema file '{0}' could not be written: {1}", path, StringUtils.getMessageText(e));
        }
    }
}
