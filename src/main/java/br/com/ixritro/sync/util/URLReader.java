package br.com.ixritro.sync.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class URLReader {

    /**
     * Obter o conteúdo de uma URL
     * @param url URL web na forma http://servidor/arquivo.xxx
     * @return Retorna o conteúdo do arquivo
     * @throws java.io.IOException
     */
    public static String getURLContent(String url, String encoding) throws IOException {
        return getURLContent(url, null, encoding);
    }

    /**
     * Obter o conteúdo de uma URL
     * @param url URL web na forma http://servidor/arquivo.xxx
     * @return Retorna o conteúdo do arquivo
     * @throws java.io.IOException
     */
    public static String getURLContent(String url, Map<String, String> requestProperties, String encoding) throws IOException {
        URL target = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        if (requestProperties != null) {
            for (String key : requestProperties.keySet()) {
                conn.setRequestProperty(key, requestProperties.get(key));
            }
        }
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        String contentType = conn.getHeaderField("Content-Type");
        if (contentType != null && contentType.contains("charset=")) {
            encoding = contentType.replaceAll(".*charset=", "").replaceAll("[ ;\n].*", "");
        }
        InputStream is = null;
        IOException exception = null;
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            exception = e;
            is = conn.getErrorStream();
        }
        if (is == null) {
            throw new IOException(exception);
        } else {
            StringBuilder response = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, Charset.forName(encoding)));
            char[] cbuf = new char[4096];
            int count;
            while ((count = in.read(cbuf)) >= 0) {
                response.append(cbuf, 0, count);
            }
            in.close();
            //Caso a resposta não seja 200 ocorreu algum erro de HTTP
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(response.toString());
            }
            return response.toString();
        }
    }

    /**
     * Obter o conteúdo de uma URL utilizando POST
     * @param url URL web na forma http://servidor/arquivo.xxx
     * @param data String com os dados postados
     * @throws IOException
     */
    public static String getURLContentPost(String url, String data, String encoding) throws IOException {
        return getURLContentPost(url, data, null, encoding);
    }

    /**
     * Obter o conteúdo de uma URL utilizando POST
     * @param url URL web na forma http://servidor/arquivo.xxx
     * @param data String com os dados postados
     * @throws IOException
     */
    public static String getURLContentPost(String url, String data, Map<String, String> requestProperties, String encoding) throws IOException {
        URL target = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        if (requestProperties != null) {
            for (String key : requestProperties.keySet()) {
                conn.setRequestProperty(key, requestProperties.get(key));
            }
        }
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        if (conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
        } else if (!conn.getRequestProperty("Content-Type").contains(";")) {
            conn.setRequestProperty("Content-Type", conn.getRequestProperty("Content-Type") + "; charset=" + encoding);
        }
        byte[] bytes = data.getBytes(encoding);
        conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.getOutputStream().write(bytes);
        String contentType = conn.getHeaderField("Content-Type");
        if (contentType != null && contentType.contains("charset=")) {
            encoding = contentType.replaceAll(".*charset=", "").replaceAll("[ ;\n].*", "");
        }
        InputStream is = null;
        IOException exception = null;
        try {
            is = conn.getInputStream();
        } catch (IOException e) {
            exception = e;
            is = conn.getErrorStream();
        }
        if (is == null) {
            throw new IOException(exception);
        } else {
            StringBuilder response = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, Charset.forName(encoding)));
            char[] cbuf = new char[4096];
            int count;
            while ((count = in.read(cbuf)) >= 0) {
                response.append(cbuf, 0, count);
            }
            in.close();
            //Caso a resposta seja um erro de HTTP
            if (exception != null) {
                throw new IOException(response.toString());
            }
            return response.toString();
        }
    }
}
