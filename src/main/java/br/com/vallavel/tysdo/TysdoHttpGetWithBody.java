/*
 * An HTTP GET request that can carry a body, which Apache's HttpGet cannot. It is built from a
 * string, from a URI, or with the URI set later.
 */
package br.com.vallavel.tysdo;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class TysdoHttpGetWithBody extends HttpEntityEnclosingRequestBase
{
    public final static String METHOD_NAME = "GET";
    public String getMethod() 
    { 
        return METHOD_NAME; 
    }
 
    public TysdoHttpGetWithBody(final String uri) 
    {
        super();
        setURI(URI.create(uri));
    }
    
    public TysdoHttpGetWithBody(final URI uri) 
    {
        super();
        setURI(uri);
    }
    
    public TysdoHttpGetWithBody() { super(); }
}
