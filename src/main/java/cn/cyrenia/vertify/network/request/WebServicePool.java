/*
 * Makes a SOAP 1.1 call. It builds the envelope for one method with a single text parameter, posts
 * it with a SOAPAction header, and returns the text of the first return element in the reply.
 * Parse errors and HTTP failures are thrown to WebServiceRequest.run, which reports them as
 * WEB_ERROR. A reply with no return element yields null, which is reported as NO_DATA.
 */
package cn.cyrenia.vertify.network.request;

import android.os.Handler;

import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP 1.1 请求：方法元素 method（命名空间 namespace）下一个名为 paramName 的子元素携带参数
 */
public class WebServicePool extends WebServiceRequest {

    private final String paramName;
    private final String params;
    private final String namespace;
    private final String subUrl;
    private final String method;

    public WebServicePool(int requestCode, Handler handler, String paramName, String params,
                          String namespace, String subUrl, String method) {
        super(requestCode, handler);
        this.paramName = paramName;
        this.params = params;
        this.namespace = namespace;
        this.subUrl = subUrl;
        this.method = method;
    }

    @Override
    protected String request() throws Exception {
        // namespace and params are escaped as XML text. method and paramName go into tag names
        // unescaped.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<n:" + method + " xmlns:n=\"" + escape(namespace) + "\">"
                + "<" + paramName + ">" + escape(params) + "</" + paramName + ">"
                + "</n:" + method + "></soap:Body></soap:Envelope>";
        String reply = post(subUrl, "text/xml; charset=utf-8", "\"" + namespace + "/" + method + "\"", envelope);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed so that getElementsByTagNameNS can match return by its local name in any
        // namespace.
        factory.setNamespaceAware(true);
        NodeList nodes = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS("*", "return");
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static String escape(String text) {
        // & is replaced first, so the & in the entities added afterwards is not escaped a second
        // time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
