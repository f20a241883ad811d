/*
 * A RequestBase whose request comes from CrmRequest.create, given context, request text and
 * options.
 */
package FenreRo;

public class RequestBuilder2 extends RequestBase
{
    @Override
    protected CrmRequest createRequest()
    {
        return CrmRequest.create(this.context, this.getRequestText(), this.options);
    }
}
