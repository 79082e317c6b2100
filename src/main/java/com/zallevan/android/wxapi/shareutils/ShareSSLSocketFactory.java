/*
 * Makes TLS sockets for Apache HttpClient connections from its own TLS context, built with the
 * platform's default key and trust managers. Sockets layered over an existing connection are
 * checked by the parent's hostname verifier before they are returned.
 */
package com.zallevan.android.wxapi.shareutils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** 
* 进行Socket连接工厂类 
*/ 
public  class ShareSSLSocketFactory extends SSLSocketFactory { 
    /**
     * Created while the field is initialised, so a missing TLS provider shows up as the
     * NoSuchAlgorithmException the constructor declares.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS"); 

    public ShareSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException { 
        super(truststore); 

        // 使用系统默认的证书校验
        sslContext.init(null, null, null); 
    } 

    @Override 
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException { 
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The verifier throws an IOException when the certificate does not match the host, so the
        // caller never gets that socket back.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket; 
    } 

    @Override 
    public Socket createSocket() throws IOException { 
        // Returns an unconnected socket; the caller does the connect and handshake.
        return sslContext.getSocketFactory().createSocket(); 
    } 
}
