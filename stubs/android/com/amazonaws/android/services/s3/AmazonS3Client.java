/*
 * Stand-in for the AWS Android SDK's com.amazonaws.services.s3.AmazonS3Client, which is not
 * served. It lives under com.amazonaws.android because the served aws-java-sdk-s3 holds another
 * class of that name (without the (credentials, region) constructor). Like the Android SDK it
 * sends its requests through HttpURLConnection; signing (Signature Version 4), the listings'
 * XML and the errors are the served aws-java-sdk's. The address is the system property
 * aws.s3.endpoint when it is set (e.g. http://127.0.0.1:9000), else S3's own address for the
 * region; buckets are addressed by path.
 */
package com.amazonaws.android.services.s3;

import com.amazonaws.DefaultRequest;
import com.amazonaws.SdkClientException;
import com.amazonaws.android.regions.Region;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.transform.XmlResponsesSaxParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonS3Client {
    public static final String ENDPOINT_PROPERTY = "aws.s3.endpoint";

    private final AWSCredentials credentials;
    private final Region region;

    public AmazonS3Client(AWSCredentials credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }

    public List<Bucket> listBuckets() {
        try (InputStream body = get("/")) {
            return new XmlResponsesSaxParser().parseListMyBucketsResponse(body).getBuckets();
        } catch (IOException e) {
            throw new SdkClientException("Unable to list the buckets", e);
        }
    }

    public ObjectListing listObjects(String bucketName) {
        try (InputStream body = get("/" + bucketName + "/")) {
            return new XmlResponsesSaxParser().parseListBucketObjectsResponse(body, false).getObjectListing();
        } catch (IOException e) {
            throw new SdkClientException("Unable to list the objects of " + bucketName, e);
        }
    }

    /** A signed GET of the path; a refusal is thrown as the AmazonS3Exception S3 names. */
    private InputStream get(String path) throws IOException {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            endpoint = "https://s3." + region.getName() + ".amazonaws.com";
        }
        DefaultRequest<Void> request = new DefaultRequest<>("Amazon S3");
        request.setHttpMethod(HttpMethodName.GET);
        request.setEndpoint(URI.create(endpoint));
        request.setResourcePath(path);
        request.addHeader("x-amz-content-sha256", "required");
        AWS4Signer signer = new AWS4Signer(false);
        signer.setServiceName("s3");
        signer.setRegionName(region.getName());
        signer.sign(request, credentials);

        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // HttpURLConnection sends the same Host header itself.
            if (!header.getKey().equalsIgnoreCase("Host")) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        int status = connection.getResponseCode();
        if (status / 100 == 2) {
            return connection.getInputStream();
        }
        String error = read(connection.getErrorStream());
        Matcher code = Pattern.compile("<Code>(.*?)</Code>").matcher(error);
        AmazonS3Exception exception = new AmazonS3Exception(error);
        exception.setStatusCode(status);
        exception.setErrorCode(code.find() ? code.group(1) : null);
        throw exception;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
