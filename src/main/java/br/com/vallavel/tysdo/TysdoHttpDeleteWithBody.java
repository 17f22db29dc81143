/*
 * An HTTP DELETE request that can carry a body, which Apache's HttpDelete cannot. It is built from
 * a string, from a URI, or with the URI set later.
 */
package br.com.vallavel.tysdo;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class TysdoHttpDeleteWithBody extends HttpEntityEnclosingRequestBase
{
    public final static String METHOD_NAME = "DELETE";
    public String getMethod() 
    { 
        return METHOD_NAME; 
    }
 
    public TysdoHttpDeleteWithBody(final String uri) 
    {
        super();
        setURI(URI.create(uri));
    }
    
    public TysdoHttpDeleteWithBody(final URI uri) 
    {
        super();
        setURI(uri);
    }
    
    public TysdoHttpDeleteWithBody() { super(); }
}
