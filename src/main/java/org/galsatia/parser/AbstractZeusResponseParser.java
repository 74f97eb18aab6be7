/*
 * Holds the request a parser serves and, whenever one is set, passes that request's module name to
 * an overridable hook.
 */
package org.galsatia.parser;

import okhttp3.Response;

import org.galsatia.model.IZeusRequest;

public abstract class AbstractZeusResponseParser<T> implements IZeusResponseParser<T> {
    public IZeusRequest request;

    public final IZeusRequest getRequest() {
        return request;
    }

    @Override
    public final void setRequest(IZeusRequest request) {
        this.request = request;
        onModuleNameChanged(request.getModuleName());
    }

    public void onModuleNameChanged(String moduleName) {

    }

    /**
     * Any exception thrown while closing is swallowed, so callers need no extra handling.
     */
    public void closeResponse(Response response) {
        try {
            response.close();
        } catch (Exception ignore) {
        }
    }

}
