/*
 * A parser gets its request first, then turns an HTTP response into a result.
 */
package org.galsatia.parser;

import okhttp3.Response;

import org.galsatia.ZeusRequestResult;
import org.galsatia.model.IZeusRequest;

public interface IZeusResponseParser<T> {

    void setRequest(IZeusRequest request);

    ZeusRequestResult<T> parser(Response response);
}
