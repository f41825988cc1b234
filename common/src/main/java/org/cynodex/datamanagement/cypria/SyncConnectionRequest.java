/*
 * Downloads sync data from the server in one HTTP request and reports the outcome through a
 * two-method callback. The constructor reads the last stored timestamp and builds the URL from it;
 * the request uses POST with Cypria's additional data as the body when that data is non-empty, and
 * GET otherwise. The whole response body is buffered and passed to Success, while every error path
 * goes through fail, so Failure reaches the callback at most once per instance.
 */
package org.cynodex.datamanagement.cypria;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.Log;
import com.codename1.io.NetworkManager;
import com.codename1.io.Storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The connection request that will download remote updates
 */
public class SyncConnectionRequest extends ConnectionRequest {

    /**
     * Checked in handleException after incrementing: retryCount values 1 to 4 re-queue the request
     * and the fifth exception reports failure, so there are at most four retries.
     */
    private static final int MAX_RETRIES = 5;
	private int retryCount = 0;
    private final SyncConnectionCallback callback;
	private boolean failed = false;
	private final boolean firstRun;
    private final String appVersion;

    public abstract static class SyncConnectionCallback{
        public abstract void Success(ByteArrayInputStream bais);
        public abstract void Failure(String error);
    }

    /**
     * Create the request
     * @param callback The object to receive success and failure callbacks
     * @param firstRun Is this the fist run
     * @param syncURL The url of the api server
     * @param appVersion The version string of the app
     */
    public SyncConnectionRequest(SyncConnectionCallback callback, boolean firstRun, String syncURL,String appVersion) {
		// Timestamp stored under Cypria.CYPRIA_DATA_KEY; when nothing is stored, 0 is used in the
		// URL.
		Integer timeStamp = (Integer) Storage.getInstance().readObject(Cypria.CYPRIA_DATA_KEY);
        this.callback = callback;
		if (timeStamp == null){
			timeStamp = 0;
		}
        this.firstRun = firstRun;
        this.appVersion = appVersion;
		this.init(syncURL,timeStamp);
	}

    private void init(String syncURL, Integer timeStamp) {
        // With timestamp 0 and firstRun true the path ends in /cypria/sync/0?FirstRun=1&v=
        // followed by the app version.
        this.setUrl(syncURL + "/cypria/sync/" + timeStamp + "?FirstRun="+ (firstRun ? 1 : 0)+"&v="+appVersion);
        Log.p("Syncing with: "+ this.getUrl());
        if (Cypria.getAdditionalData() != null && !Cypria.getAdditionalData().equals("")){
            this.setPost(true);
        }else{
            this.setPost(false);
        }
        this.setTimeout(60000);
        this.setDuplicateSupported(Cypria.duplicateNetworkCalls);
        this.setFailSilently(false);
        this.setFollowRedirects(true);
    }

    @Override
	protected void readResponse(InputStream input) throws IOException {
        Log.p("got responce");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = input.read(buffer)) > -1) {
			baos.write(buffer, 0, len);
		}
		baos.flush();

		this.callback.Success(new ByteArrayInputStream(baos.toByteArray()));
	}

	@Override
	protected void handleErrorResponseCode(int code, String message) {
		Log.p("Got error: " + message + " | " + code);
		this.fail(message);
	}

	@Override
	protected void handleException(Exception err) {
		Log.e(err);
		Log.p("Offline, cannot sync");
		retryCount ++;
		// The same instance is re-queued only when duplicate network calls are allowed, matching
		// setDuplicateSupported in init.
		if (retryCount < MAX_RETRIES && Cypria.duplicateNetworkCalls){
			NetworkManager.getInstance().addToQueue(this);
		}else{
			this.fail(err.getMessage());
		}
	}

	@Override
	protected void handleIOException(IOException err) {
		this.fail(err.getMessage());
	}

	@Override
	protected void handleRuntimeException(RuntimeException err) {
		this.fail(err.getMessage());

	}

	@Override
	protected void buildRequestBody(OutputStream os) throws IOException {
		// Only needed for POST requests, which init selects only when the additional data is
		// non-empty.
		os.write(Cypria.getAdditionalData().getBytes());
	}

	protected void fail(String message) {
		if (failed){
			Log.p("extra fail call: " + message);
		}else{
            failed = true;
			this.callback.Failure(message);
		}
	}
}
