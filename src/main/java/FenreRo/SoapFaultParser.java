package FenreRo;

/**
 * <p>
 * This class parses a SOAP update response and records any fault details.
 * </p>
 * 
 */
class SoapFaultParser extends XmlHandler {
  private FaultDetails faultDetails = new FaultDetails();

  public SoapFaultParser(XmlContext ctx) {
    super(ctx);
  }


  @Override
  protected int nextState(int state, String val) {
    int newState = 0xFF;

    switch (state) {
      case STATE_START:
        if (StringUtils.equalsIgnoreCase(val, "Envelope"))
          newState = STATE_ENVELOPE;
        break;

      case STATE_ENVELOPE:
        if (StringUtils.equalsIgnoreCase(val, "Body"))
          newState = STATE_BODY;
        break;

      case STATE_BODY:
        // Read the response.
        if (StringUtils.equalsIgnoreCase(val, "UpdateResponse") || StringUtils.equalsIgnoreCase(val, "ExecuteResponse"))
          newState = STATE_UPDATERESPONSE;
        else if (StringUtils.equalsIgnoreCase(val, "Fault"))
          newState = STATE_FAULT;
        break;

      case STATE_FAULT:
        if (StringUtils.equalsIgnoreCase(val, "faultcode"))
          newState = STATE_FAULTCODE;
        else if (StringUtils.equalsIgnoreCase(val, "faultstring"))
          newState = STATE_FAULTSTRING;
        else if (StringUtils.equalsIgnoreCase(val, "Detail"))
          newState = STATE_FAULTDETAIL;
        break;

      case STATE_FAULTDETAIL:
        if (StringUtils.equalsIgnoreCase(val, "OrganizationServiceFault"))
          newState = STATE_ORGANIZATIONSERVICEFAULT;
        break;

      case STATE_ORGANIZATIONSERVICEFAULT:
        if (StringUtils.equalsIgnoreCase(val, "ErrorCode"))
          newState = STATE_ERRORCODE;
        else if (StringUtils.equalsIgnoreCase(val, "Message"))
          newState = STATE_MESSAGE;
        break;

      default:
        break;
    }

    return newState;
  }
  @Override
  protected void startElement(int state, String val) throws DialectException {
  }
  @Override
  protected void endElement(int oldState, String name, String val) throws DialectException {
    switch (oldState) {
      case STATE_ENVELOPE:
        setResult(faultDetails);        
        break;
        
      case STATE_UPDATERESPONSE:
        faultDetails.succeeded = true;  // update succeeded!
        break;
        
      case STATE_FAULTCODE:
      case STATE_ERRORCODE:
        faultDetails.faultCode = val;
        break;
        
      case STATE_FAULTSTRING:
      case STATE_MESSAGE:
        faultDetails.faultMessage = val;
        break;
        
      case STATE_FAULT:
        faultDetails.succeeded = false;  // update failed
        break;
    }



  }

  private static final int STATE_START = 0;
  private static final int STATE_ENVELOPE = 1;
  private static final int STATE_BODY = 2;
  private static final int STATE_UPDATERESPONSE = 3;
  private static final int STATE_FAULT = 4;
  private static final int STATE_FAULTDETAIL = 5;
  private static final int STATE_ORGANIZATIONSERVICEFAULT = 6;
  private static final int STATE_ERRORCODE = 7;
  private static final int STATE_MESSAGE = 8;
  private static final int STATE_FAULTCODE = 9;
  private static final int STATE_FAULTSTRING = 16;
}
