package com.gluonhq.connect.provider;

import com.gluonhq.connect.source.RestDataSource;
import com.gluonhq.impl.connect.provider.RestObjectDataReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request to a REST endpoint: method, host (a base or a full URL), path, query and form
 * parameters, and the consumer key and secret it is signed with.
 */
public class RestClient {

    /**
     * Requests are GET unless method() is called.
     */
    private String method = "GET";
    private String host;
    private String path;
    /**
     * Insertion order is kept. Adding the same name twice replaces the value but keeps the name's
     * first position.
     */
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> formParams = new LinkedHashMap<>();
    private String consumerKey;
    private String consumerSecret;

    private RestClient() {
    }

    public static RestClient create() {
        return new RestClient();
    }

    public RestClient method(String method) {
        this.method = method;
        return this;
    }

    public RestClient host(String host) {
        this.host = host;
        return this;
    }

    public RestClient path(String path) {
        this.path = path;
        return this;
    }

    public RestClient queryParam(String name, String value) {
        queryParams.put(name, value);
        return this;
    }

    public RestClient formParam(String name, String value) {
        formParams.put(name, value);
        return this;
    }

    public RestClient consumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
        return this;
    }

    public RestClient consumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
        return this;
    }

    /**
     * A new data source for the request as built so far.
     */
    public RestDataSource createRestDataSource() {
        // Each call copies the current settings into a new source with its own maps. Later changes
        // to this builder do not reach sources made earlier.
        RestDataSource dataSource = new RestDataSource();
        dataSource.setMethod(method);
        dataSource.setHost(host);
        dataSource.setPath(path);
        queryParams.forEach(dataSource::addQueryParam);
        formParams.forEach(dataSource::addFormParam);
        dataSource.setConsumerKey(consumerKey);
        dataSource.setConsumerSecret(consumerSecret);
        return dataSource;
    }

    /**
     * A reader of the reply body as an object of the given class.
     */
    public <T> ObjectDataReader<T> createObjectDataReader(Class<T> objectClass) {
        // Every reader gets a fresh data source, so readers made from one builder share no
        // connection state.
        return new RestObjectDataReader<>(createRestDataSource(), objectClass);
    }
}
