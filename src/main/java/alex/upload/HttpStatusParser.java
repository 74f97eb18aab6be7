/*
 * Maps an HTTP response to a Boolean result by status alone: 200 gives success, and any other code
 * gives error -2 carrying that status. The body is read fully and discarded; a read failure is
 * only logged and does not change the result.
 */
package alex.upload;

import android.util.Log;

import java.io.IOException;

import okhttp3.Response;

import org.galsatia.ZeusRequestResult;
import org.galsatia.parser.AbstractZeusResponseParser;

public class HttpStatusParser extends AbstractZeusResponseParser<Boolean> {

	@Override
	public ZeusRequestResult<Boolean> parser(Response response) {
		boolean isSuccess = response.code() == 200;
		try {
			response.body().string();
		} catch (IOException e) {
			Log.e("alex.SimplifyParser", "parser: ", e);
		}
		
		return isSuccess ? new ZeusRequestResult<Boolean>(true)
				: new ZeusRequestResult<Boolean>(-2, response.code());
	}

}
