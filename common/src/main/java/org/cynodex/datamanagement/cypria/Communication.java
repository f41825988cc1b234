/*
 * Sends HTTP requests and multipart file uploads through the Codename One NetworkManager and
 * reports each outcome to a CommunicationResult. getData builds a CallbackRequest and sendFile
 * builds a FileSendRequest. Both set the shared timeout from Cypria, follow redirects, allow
 * duplicate requests and send "Connection: close". Each call is queued asynchronously, or with
 * sync set it blocks in addToQueueAndWait until the request completes. The response stream goes to
 * getResult. Failures go to onFailure with the HTTP status code, or with 10 for general
 * exceptions, 20 for runtime exceptions and 30 for I/O errors.
 */
package org.cynodex.datamanagement.cypria;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.Log;
import com.codename1.io.MultipartRequest;
import com.codename1.io.NetworkManager;
import com.codename1.processing.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class Communication {

	private Communication() {
	}

	public static void getData(String url, CommunicationResult resultCallback, Map body) {
		getData(url, resultCallback, body, false);
	}

	/**
	 * A null map becomes an empty body, which makes the request a GET. Otherwise the map is turned
	 * into text with Result.fromContent and sent as a POST body.
	 */
	@SuppressWarnings("unchecked")
	public static void getData(String url, CommunicationResult resultCallback, Map body, boolean sync) {
		String bodyText = "";
		if (body != null) {
			bodyText = Result.fromContent(body).toString();
		}
		getData(url, resultCallback, bodyText, sync);
	}

	public static void getData(String url, CommunicationResult resultCallback, String body) {
		getData(url, resultCallback, body, false);
	}

	public static void getData(String url, CommunicationResult resultCallback, String body, boolean sync) {
		ConnectionRequest request = new CallbackRequest(resultCallback, body);
		request.setPost(false);
		// The method is chosen only from the body: an empty string gives GET, and any other text
		// gives POST.
		if (!"".equals(body)) {
			request.setPost(true);
		}
		request.setTimeout(Cypria.getTimeout());
		Log.p("sending request to url :" + url);
		request.setUrl(url);
		request.setDuplicateSupported(true);
		request.setFollowRedirects(true);
		// Asks the framework to read the response body even for error status codes.
		request.setReadResponseForErrors(true);
		request.addRequestHeader("Connection", "close");

		if (sync) {
			NetworkManager.getInstance().addToQueueAndWait(request);
		} else {
			NetworkManager.getInstance().addToQueue(request);
		}
	}

	public static void sendFile(String filename, String url, CommunicationResult resultCallback) {
		sendFile(filename, url, resultCallback, false);
	}

	public static void sendFile(String filename, String url, String mimeType, CommunicationResult resultCallback) {
		sendFile(filename, url, mimeType, resultCallback, false);
	}

	public static void sendFile(String filename, String url, CommunicationResult resultCallback, boolean sync) {
		sendFile(filename, url, null, resultCallback, sync);
	}

	/**
	 * A null mimeType falls back to application/octet-stream. The file is attached under the form
	 * field name "file".
	 */
	public static void sendFile(String filename, String url, String mimeType, CommunicationResult resultCallback, boolean sync) {
		try {
			MultipartRequest request = new FileSendRequest(resultCallback);
			request.setUrl(url);
			request.setHttpMethod("POST");
			request.addData("file", filename, mimeType == null ? "application/octet-stream" : mimeType);

			// Marks the upload as high priority in the NetworkManager queue.
			request.setPriority(ConnectionRequest.PRIORITY_HIGH);
			request.setTimeout(Cypria.getTimeout());

			request.setDuplicateSupported(true);
			request.setFollowRedirects(true);
			request.setReadResponseForErrors(true);
			request.addRequestHeader("Connection", "close");

			if (sync) {
				NetworkManager.getInstance().addToQueueAndWait(request);
			} else {
				NetworkManager.getInstance().addToQueue(request);
			}
		} catch (IOException ex) {
			Log.e(ex);
			if (resultCallback != null) {
				resultCallback.onFailure(30, ex.getMessage());
			}
		}
	}

	/**
	 * Posts the stored body as UTF-8 and passes the response stream to the callback. Errors are
	 * routed through onError.
	 */
	private static class CallbackRequest extends ConnectionRequest {

		/**
		 * Set by the first failure, so each request reports at most one onFailure, even when
		 * several error handlers fire for the same problem.
		 */
		private boolean error = false;
		private final CommunicationResult resultCallback;
		private final String body;

		public CallbackRequest(CommunicationResult resultCallback, String body) {
			this.resultCallback = resultCallback;
			this.body = body;
		}

		private void onError(int code, String message) {
			if (!error) {
				error = true;
				if (resultCallback != null) {
					resultCallback.onFailure(code, message);
				}
			}
		}

		@Override
		protected void buildRequestBody(OutputStream os) throws IOException {
			os.write(body.getBytes("UTF-8"));
		}

		@Override
		protected void readResponse(InputStream input) throws IOException {
			if (resultCallback != null) {
				resultCallback.getResult(input);
			}
		}

		@Override
		protected void handleErrorResponseCode(int code, String message) {
			Log.p("data connection error responce recived code:" + code + " message:" + message);
			onError(code, message);
		}

		@Override
		protected void handleException(Exception err) {
			// The superclass handler runs first, then the failure is logged and reported once with
			// code 10.
			super.handleException(err);
			Log.p("data connection error responce recived: " + err.getMessage());
			onError(10, err.getMessage());
		}

		@Override
		protected void handleRuntimeException(RuntimeException err) {
			super.handleRuntimeException(err);
			Log.p("data connection Runtime Exception: " + err.getMessage());
			onError(20, err.getMessage());
		}

		@Override
		protected void handleIOException(IOException err) {
			super.handleIOException(err);
			Log.p("data connection IO Exception: " + err.getMessage());
			onError(30, err.getMessage());
		}
	}

	/**
	 * Handles an upload the same way CallbackRequest handles a request, and also logs every
	 * response header.
	 */
	private static class FileSendRequest extends MultipartRequest {

		private boolean error = false;
		private final CommunicationResult resultCallback;

		public FileSendRequest(CommunicationResult resultCallback) {
			this.resultCallback = resultCallback;
		}

		private void onError(int code, String message) {
			if (!error) {
				error = true;
				if (resultCallback != null) {
					resultCallback.onFailure(code, message);
				}
			}
		}

		@Override
		protected void readResponse(InputStream input) throws IOException {
			if (resultCallback != null) {
				resultCallback.getResult(input);
			}
		}

		@Override
		protected void handleErrorResponseCode(int code, String message) {
			Log.p("send file error responce recived code:" + code + " message:" + message);
			onError(code, message);
		}

		@Override
		protected void handleException(Exception err) {
			super.handleException(err);
			Log.p("send file error responce recived: " + err.getMessage());
			onError(10, err.getMessage());
		}

		@Override
		protected void handleRuntimeException(RuntimeException err) {
			super.handleRuntimeException(err);
			Log.p("send file Runtime Exception: " + err.getMessage());
			onError(20, err.getMessage());
		}

		@Override
		protected void handleIOException(IOException err) {
			super.handleIOException(err);
			Log.p("send file IO Exception: " + err.getMessage());
			onError(30, err.getMessage());
		}

		@Override
		protected void readHeaders(Object connection) throws IOException {
			super.readHeaders(connection);
			String[] headerNames = getHeaderFieldNames(connection);
			Log.p("Headers");
			// Header names that come back null are skipped; a null header value is logged as the
			// text "null".
			for (int h = 0; h < headerNames.length; h++) {
				String name = headerNames[h];
				if (name != null) {
					String header = getHeader(connection, name);
					Log.p(name + "=>" + (header == null ? "null" : header));
				}
			}
		}
	}

	/**
	 * A callback supplied by the caller. getResult receives the raw response stream, and onFailure
	 * receives either the HTTP status or one of the codes 10, 20 or 30.
	 */
	public static abstract class CommunicationResult {

		protected abstract void getResult(InputStream is);

		protected abstract void onFailure(int code, String error);
	}

}
