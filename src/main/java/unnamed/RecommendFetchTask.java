/*
 * Fetches the recommend address (a blocking call) and pulls the "Appinfo" array out of the reply.
 * It then turns that array into Recommend objects with the task's Gson and posts either the list
 * or an error type to the handler. Each caught failure becomes one message type instead of an
 * exception.
 */
package unnamed;

import android.os.Handler;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velrito.mini.model.MessageType;
import com.velrito.mini.model.Recommend;
import com.velrito.mini.request.RequestFactory;
import com.velrito.mini.util.TorchTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Fetches the recommendation list on the ParallelTask thread and hands it to the handler.
 */
public class RecommendFetchTask implements Runnable {

	private final TorchTask torchTask;
	private final Handler handler;

	public RecommendFetchTask(TorchTask torchTask, Handler handler) {
		this.torchTask = torchTask;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			String content = TorchTask.fetchContent(RequestFactory.getJpsUrl());
			// The array is converted back to text because the Gson call here parses from a string.
			// A reply without "Appinfo" throws JSONException.
			String array = new JSONObject(content).getJSONArray("Appinfo").toString();
			List<Recommend> list = torchTask.getGson().fromJson(array, new TypeToken<List<Recommend>>() {
			}.getType());
			TorchTask.sendMessage(handler, MessageType.MESSAGE_TYPE_FETCH_RECOMMEND, list);
		} catch (ConnectException | UnknownHostException | SocketTimeoutException e) {
			TorchTask.sendMessage(handler, MessageType.MESSAGE_TYPE_NETWORK_DISABLED, null);
		} catch (IOException e) {
			TorchTask.sendMessage(handler, MessageType.MESSAGE_TYPE_IO_EXCEPTION, null);
		} catch (JSONException | JsonParseException e) {
			TorchTask.sendMessage(handler, MessageType.MESSAGE_TYPE_JSON_EXCEPTION, null);
		}
	}
}
