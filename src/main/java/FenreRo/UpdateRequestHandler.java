/*
 * Sends an update for one record to an organization service as a SOAP Execute request and reports
 * the outcome through the writer. execute calls prepare first, then checks that five config fields
 * are present, builds a response handler from this object and a service from that handler, and
 * posts the body from buildRequestBody. That body comes from parsing the data field into attribute
 * entries and rendering each one as a key/value pair inside the template. handleResponse reads a
 * FaultDetails object and writes success or error fields, then finishes the writer.
 */
package FenreRo;

import java.util.ArrayList;

public class UpdateRequestHandler
  extends RequestHandlerBase
  implements UpdateStrategy, XmlContext
{
  /**
   * Slots are {0} for the rendered attribute pairs inside a:Attributes, {1} for the record id and
   * {2} for the entity's logical name, all under a single Target parameter of an UpdateRequest.
   */
  protected static String updateBodyTemplate = "    <soap:Body>\n        <Execute xmlns=\"http://schemas.microsoft.com/xrm/2011/Contracts/Services\">\n            <request xmlns:a=\"http://schemas.microsoft.com/xrm/2011/Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" i:type=\"a:UpdateRequest\">\n                <a:Parameters xmlns:b=\"http://schemas.datacontract.org/2004/07/System.Collections.Generic\">\n                    <a:KeyValuePairOfstringanyType>\n                        <b:key>Target</b:key>\n                        <b:value i:type=\"a:Entity\">\n                            <a:Attributes>\n{0}                            </a:Attributes>\n                            <a:Id>{1}</a:Id>\n                            <a:LogicalName>{2}</a:LogicalName>\n                        </b:value>\n                    </a:KeyValuePairOfstringanyType>\n                </a:Parameters>\n                <a:RequestName>Update</a:RequestName>\n            </request>\n        </Execute>\n    </soap:Body>\n</soap:Envelope>";
  
  @Override
  public String getAction()
  {
    return "";
  }
  
  @Override
  public void execute(ExecuteRequest executeRequest)
    throws DialectException
  {
    prepare(executeRequest);
    
    // Each require names a field that must be in the config before any request is built, so a
    // missing field stops execution before the service is created.
    FieldNames.require(FieldNames.SERVER_URL, this.config);
    FieldNames.require("_persist_serverversion", this.config);
    FieldNames.require(FieldNames.RECORD_ID, this.config);
    FieldNames.require(FieldNames.ENTITY_NAME, this.config);
    FieldNames.require(FieldNames.DATA, this.config);
    
    String serverURL = this.config.getValue(FieldNames.SERVER_URL);
    
    XmlHandler handler = createResponseHandler();
    CrmRequest crmService = createOrganizationService(handler);
    
    String requestBody = buildRequestBody();
    try
    {
      // The endpoint is a fixed path appended to the configured base, e.g. a server URL of base
      // gives base/XRMServices/2011/Organization.svc.
      crmService.send(serverURL + "/XRMServices/2011/Organization.svc", requestBody);
    }
    catch (Exception ex)
    {
      // Any failure from send is rethrown through ExceptionWrapper.wrap, matching the declared
      // DialectException.
      throw ExceptionWrapper.wrap(ex);
    }
  }
  
  protected String buildRequestBody()
    throws DialectException
  {
    String recordId = this.config.getValue(FieldNames.RECORD_ID);
    String entityName = this.config.getValue(FieldNames.ENTITY_NAME);
    String data = this.config.getValue(FieldNames.DATA);
    
    AttributeParser parser = new AttributeParser();
    // Items of the raw list are cast to AttributeEntry below; an empty list leaves the Attributes
    // element empty.
    ArrayList entries = parser.parse(data);
    
    StringBuilder b = new StringBuilder();
    for (Object item : entries)
    {
      AttributeEntry entry = (AttributeEntry)item;
      
      b.append("                                <a:KeyValuePairOfstringanyType>\n");
      b.append("                                    <b:key>").append(escapeXml(entry.getName())).append("</b:key>\n");
      
      // Type names are matched case-insensitively, so "string" or "STRING" both select String;
      // unmatched names become UnKnown and throw below.
      AttributeType at = parseAttributeType(entry.getType());
      switch (at)
      {
      case String: 
        b.append("                                    <b:value xmlns:c=\"http://www.w3.org/2001/XMLSchema\" i:type=\"c:string\">").append(escapeXml(entry.getValue())).append("</b:value>\n");
        break;
      case OptionSetValue: 
        b.append("                                    <b:value i:type=\"a:OptionSetValue\">\n");
        b.append("                                        <a:Value>").append(escapeXml(entry.getValue())).append("</a:Value>\n");
        b.append("                                    </b:value>\n");
        break;
      case EntityReference: 
        b.append("                                    <b:value i:type=\"a:EntityReference\">\n");
        // A reference value must be a list of entries, each written as an element named after it,
        // e.g. entries Id and LogicalName give a:Id and a:LogicalName elements; any other value
        // leaves the reference element empty.
        Object refValue = entry.getValue();
        if ((refValue instanceof ArrayList))
        {
          ArrayList refEntries = (ArrayList)refValue;
          for (Object refItem : refEntries)
          {
            AttributeEntry refEntry = (AttributeEntry)refItem;
            String refName = escapeXml(refEntry.getName());
            b.append("                                        <a:").append(refName).append(">").append(escapeXml(refEntry.getValue())).append("</a:").append(refName).append(">\n");
          }
        }
        b.append("                                    </b:value>\n");
        break;
      case UnKnown: 
      default: 
        // Because the body is built before send, an unsupported type aborts the update without
        // sending anything.
        throw ErrorFactory.create("The '{0}' type for values is not supported.", new Object[] { entry.getType() });
      }
      b.append("                                </a:KeyValuePairOfstringanyType>\n");
    }
    // Attribute names and values were escaped piece by piece above, so only the id and entity name
    // are escaped here.
    return StringUtils.format(updateBodyTemplate, new String[] { b.toString(), escapeXml(recordId), escapeXml(entityName) });
  }
  
  /**
   * Replaces the five XML special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;;
   * null stays null and other objects are converted with String.valueOf first.
   */
  private static String escapeXml(Object value)
  {
    if (value == null) {
      return null;
    }
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char ch = text.charAt(i);
      switch (ch)
      {
      case '&': 
        sb.append("&amp;");
        break;
      case '<': 
        sb.append("&lt;");
        break;
      case '>': 
        sb.append("&gt;");
        break;
      case '"': 
        sb.append("&quot;");
        break;
      case '\'': 
        sb.append("&apos;");
        break;
      default: 
        sb.append(ch);
      }
    }
    return sb.toString();
  }
  
  protected XmlHandler createResponseHandler()
  {
    return XmlHandler.forUpdateResponse(this);
  }
  
  protected CrmRequest createOrganizationService(XmlHandler handler)
  {
    return CrmRequest.create(this.config, handler, this.executionContext);
  }
  
  @Override
  public void handleResponse(Object data)
    throws DialectException
  {
    // On failure the fault code and message are written next to success=false; finish runs in both
    // branches.
    FaultDetails details = (FaultDetails)data;
    if (details.succeeded)
    {
      this.writer.writeValue("success", "true");
    }
    else
    {
      this.writer.writeValue("success", "false");
      this.writer.writeValue("errorcode", details.faultCode);
      this.writer.writeValue("errormessage", details.faultMessage);
    }
    this.writer.finish();
  }
  
  /**
   * Linear scan over the constants; an explicit "unknown" also returns UnKnown and is rejected
   * like any unmatched name.
   */
  protected static AttributeType parseAttributeType(String name)
  {
    for (AttributeType at : AttributeType.values()) {
      if (StringUtils.equalsIgnoreCase(at.name(), name)) {
        return at;
      }
    }
    return AttributeType.UnKnown;
  }
  
  /**
   * Value kinds buildRequestBody can render; UnKnown is only the fallback result of
   * parseAttributeType.
   */
  public static enum AttributeType
  {
    String, 
    OptionSetValue, 
    EntityReference, 
    UnKnown;
    
    private AttributeType() {}
  }
}
