/*
 * Logs a user in against a server through a chain of queued HTTP requests and keeps the resulting
 * identity in Storage. getUserWithCredentials posts the username to /auth/start, and the returned
 * seed feeds a login post to /auth/login; a 404 can first route through /auth/register when
 * registerMissing is set. Each path ends with an AuthenticationResult handed to the callback, and
 * connection failures attach the last stored user. The static key and serverURL are shared by
 * every request, so they must be set before the first call.
 */
package org.cynodex.auth;

import com.codename1.io.ConnectionRequest;
import com.codename1.io.Externalizable;
import com.codename1.io.Log;
import com.codename1.io.NetworkManager;
import com.codename1.io.Storage;
import com.codename1.io.Util;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.util.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class AuthenticatedUser implements Externalizable {
    static {
        // Registers an instance with Util so Storage.readObject can rebuild stored users by the
        // object id "AuthenticatedUser".
        Util.register(new AuthenticatedUser());
    }
    
    /**
     * Shared key used to encode every request body after the start step and to decode the login
     * reply; setKey changes it for all later requests.
     */
    private static String key = "YOUR_SHARED_KEY_HERE";
    /**
     * Base of all three endpoint URLs; it is read when each request is sent, not when the request
     * is created.
     */
    private static String serverURL;
    
    /**
     * Filled from the start or register reply and combined with the key to build the login body.
     */
    private String seed;
    private String token;
    private int userId;
    private String passcode;

    /**
     * Defaults registerMissing to false, so an unknown username ends with NOT_FOUND.
     */
    public static void getUserWithCredentials(String username, String password, ActionListener callback) {
       getUserWithCredentials(username, password, callback, false);
    }    
    
    public static void getUserWithCredentials(String username, String password, ActionListener callback, boolean registerMissing) {
        getUserWithCredentials(username, password, null, callback, registerMissing);
    }
    
    /**
     * Creates an empty user that the request chain fills in; extraFields are only sent if the flow
     * reaches registration. Returns at once, and the result arrives later on the callback.
     */
    public static void getUserWithCredentials(String username, String password, Map<String, String> extraFields, ActionListener callback, boolean registerMissing) {
        AuthenticatedUser user = new AuthenticatedUser();
        AuthenticationStartRequest req = new AuthenticationStartRequest(username, password, extraFields, registerMissing, callback, user);
        req.send();
    }

    /**
     * The result becomes the event source, so listeners fetch it with getSource; with a null
     * callback the result is dropped.
     */
    private static void sendResult(ActionListener callback, AuthenticationResult result) {
        if (callback != null) {
            ActionEvent ae = new ActionEvent(result);
            callback.actionPerformed(ae);
        }
    } 
    
    public static String getKey() {
        return key;
    }
    
    public static void setKey(String key) {
        AuthenticatedUser.key = key;
    }
     
    public static String getServerURL() {
        return AuthenticatedUser.serverURL;
    }

    public static void setServerURL(String serverURL) {
        AuthenticatedUser.serverURL = serverURL;
    }
    
    /**
     * Zero until a login reply has been parsed.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Null until a login reply has been received.
     */
    public String getPasscode() {
        return passcode;
    }
    
    /**
     * internalize ignores the version it is given, so any change to the field layout also needs
     * version handling there.
     */
    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Field order here must match internalize exactly, as the stream carries no field names.
     */
    @Override
    public void externalize(DataOutputStream out) throws IOException {
        Util.writeUTF(seed, out);
        Util.writeUTF(token, out);
        out.writeInt(userId);
        Util.writeUTF(passcode, out);
    }

    @Override
    public void internalize(int version, DataInputStream in) throws IOException {
        seed = Util.readUTF(in);
        token = Util.readUTF(in);
        userId = in.readInt();
        passcode = Util.readUTF(in);
    }

    /**
     * Same string as the Storage key for the cached user and the id Util uses to read it back.
     */
    @Override
    public String getObjectId() {
        return "AuthenticatedUser";
    }
    
    /**
     * First step: sends the username and receives the seed, then hands off to login or
     * registration. hasErrored is set by both error handlers, so this request reports at most one
     * failure.
     */
    private static class AuthenticationStartRequest extends ConnectionRequest {

        private final ActionListener callback;
        private final String username;
        private final String password;
        private final AuthenticatedUser user;
        private final boolean registerMissing;
        private boolean hasErrored = false;
        private final Map<String, String> extraFields;
        
        public AuthenticationStartRequest(String username, String password, Map<String, String> extraFields, boolean registerMissing, ActionListener callback, AuthenticatedUser user) {
            this.username = username;
            this.password = password;
            this.registerMissing = registerMissing;
            this.callback = callback;
            this.user = user;
            // Lets NetworkManager queue this request even when an equal one is already pending,
            // such as two quick login attempts.
            setDuplicateSupported(true);
            this.extraFields = extraFields;
        }
        
        public void send() {
            setUrl(serverURL + "/auth/start");
            setPost(true);
            // High priority puts authentication ahead of normal-priority requests in the queue.
            setPriority(PRIORITY_HIGH);
            NetworkManager.getInstance().addToQueue(this);    
        }
        
        @Override
        protected void handleErrorResponseCode(int code, String message) {
            if(!hasErrored) {
                hasErrored = true;
                // A 404 means the username is unknown: with registerMissing the chain continues at
                // /auth/register with the same callback and user, otherwise NOT_FOUND ends it.
                if(code == 404) {
                    if(registerMissing) {
                        AuthenticationRegisterRequest req = new AuthenticationRegisterRequest(username, password, extraFields, callback, user);
                        req.send();
                    } else {
                        AuthenticationResult result = new AuthenticationResult();
                        result.setStatus(AuthenticationResult.Status.NOT_FOUND);
                        sendResult(callback, result);
                    }
                } else {
                    // Any other status code is reported as OFFLINE, with no stored user attached.
                    AuthenticationResult result = new AuthenticationResult();
                    result.setStatus(AuthenticationResult.Status.OFFLINE);
                    sendResult(callback, result);
                }
            }
        }      
                
        @Override
        protected void handleException(Exception err) {
            if(!hasErrored) {
                hasErrored = true;
                Log.p("Start");
                Log.e(err);
                AuthenticationResult result = new AuthenticationResult();
                result.setStatus(AuthenticationResult.Status.OFFLINE);
                // When no connection can be made, the result carries the user last saved after a
                // successful login, or no user if none was saved.
                if(Storage.getInstance().exists("AuthenticatedUser")) {
                    AuthenticatedUser storedUser = (AuthenticatedUser) Storage.getInstance().readObject("AuthenticatedUser");
                    result.setUser(storedUser);
                }
                sendResult(callback, result);                
            }
        }

        @Override
        protected void readResponse(InputStream input) throws IOException {
            if (!hasErrored) {
                // The whole body is the seed string, which getEncryptedResponse uses in the next
                // step.
                user.seed = Util.readToString(input);
                Log.p(user.seed);
                AuthenticationLoginRequest req = new AuthenticationLoginRequest(username, password, callback, user);
                req.send();
            }
        }

        @Override
        protected void buildRequestBody(OutputStream os) throws IOException {
            // The username is sent unencoded, in the platform default charset.
            os.write(username.getBytes());
        }
    }
    
    /**
     * Second step: posts the username and the password encoded with the key and seed; on success
     * it decodes the token and user id, caches the user and reports SUCCESS.
     */
    private static class AuthenticationLoginRequest extends ConnectionRequest {

        private final ActionListener callback;
        private final String username;
        private final String password;
        private final AuthenticatedUser user;
        private boolean hasErrored;
        
        public AuthenticationLoginRequest(String username, String password, ActionListener callback, AuthenticatedUser user) {
            this.username = username;
            this.password = password;
            this.callback = callback;
            this.user = user;
            setDuplicateSupported(true);
        }
        
        public void send() {
            setUrl(serverURL + "/auth/login");
            setPost(true);
            setPriority(PRIORITY_HIGH);
            NetworkManager.getInstance().addToQueue(this);    
        }
        
        @Override
        protected void handleErrorResponseCode(int code, String message) {
            if(!hasErrored) {
                hasErrored = true;
                // 404 is an unknown user, 403 a wrong password, and any other code OFFLINE.
                if(code == 404) {
                    AuthenticationResult result = new AuthenticationResult();
                    result.setStatus(AuthenticationResult.Status.NOT_FOUND);
                    sendResult(callback, result);
                } else if(code == 403) {
                    AuthenticationResult result = new AuthenticationResult();
                    result.setStatus(AuthenticationResult.Status.INVALID_PASSWORD);
                    sendResult(callback, result);
                } else {
                    AuthenticationResult result = new AuthenticationResult();
                    result.setStatus(AuthenticationResult.Status.OFFLINE);
                    sendResult(callback, result);
                }
            }
        }     
        
        @Override
        protected void handleException(Exception err) {
            if(!hasErrored) {
                Log.p("Login");
                Log.e(err);
                AuthenticationResult result = new AuthenticationResult();
                result.setStatus(AuthenticationResult.Status.OFFLINE);
                if(Storage.getInstance().exists("AuthenticatedUser")) {
                    AuthenticatedUser storedUser = (AuthenticatedUser) Storage.getInstance().readObject("AuthenticatedUser");
                    result.setUser(storedUser);
                }
                sendResult(callback, result);
            }
        }

        @Override
        protected void readResponse(InputStream input) throws IOException {
            if(!hasErrored) {
                byte[] encodedToken = Util.readInputStream(input);
                // The decoded reply is the token and user id joined by "|##|": "abc|##|42" gives
                // token "abc" and userId 42. A reply with no separator makes get(1) throw, and a
                // non-numeric id makes parseInt throw.
                byte[] decodedToken = XOR.decode(encodedToken, key.getBytes());
                List<String> responseData = StringUtil.tokenize(new String(decodedToken), "|##|");
                user.token = responseData.get(0);
                user.userId = Integer.parseInt(responseData.get(1));
                // passcode keeps the reply bytes as received, before decoding.
                user.passcode = new String(encodedToken);
                AuthenticationResult result = new AuthenticationResult();
                result.setStatus(AuthenticationResult.Status.SUCCESS);
                result.setUser(user);
                // Saved before the callback runs, so a listener reading Storage already sees the
                // new user; it is also what later OFFLINE results attach.
                Storage.getInstance().writeObject("AuthenticatedUser", user);
                sendResult(callback, result);
            } 
        }

        @Override
        protected void buildRequestBody(OutputStream os) throws IOException {
            byte[] response = getEncryptedResponse(username, password, user);
            os.write(response);
        }

        /**
         * Builds the login body in three layers: the key encoded with the seed gives passKey, the
         * password is encoded with passKey, then username + "|##|" followed by that result is
         * encoded with the key. For username "bob", name is the 7 bytes "bob|##|" and submission
         * is those 7 bytes followed by the encoded password.
         */
        private byte[] getEncryptedResponse(String username, String password, AuthenticatedUser user) {
           byte[] passKey = XOR.encode(key.getBytes(), user.seed.getBytes());
           byte[] encPassword = XOR.encode(password.getBytes(), passKey);
           byte[] name = (username + "|##|").getBytes();
           byte[] submission = new byte[name.length + encPassword.length];
           System.arraycopy(name, 0, submission, 0, name.length);
           System.arraycopy(encPassword, 0, submission, name.length, encPassword.length);
           return XOR.encode(submission, key.getBytes());
        }
    }
    
    /**
     * Reached only after /auth/start answers 404 with registerMissing set; a successful reply is a
     * seed, after which login runs as for an existing user.
     */
    private static class AuthenticationRegisterRequest extends ConnectionRequest {

        private final ActionListener callback;
        private final String username;
        private final String password;
        private final AuthenticatedUser user;
        private final Map<String, String> extraFields;
        private boolean hasErrored;
        
        public AuthenticationRegisterRequest(String username, String password, Map<String, String> extraFields, ActionListener callback, AuthenticatedUser user) {
            this.username = username;
            this.password = password;
            this.callback = callback;
            this.extraFields = extraFields;
            this.user = user;
            setDuplicateSupported(true);
        }
        
        public void send() {
            setUrl(serverURL + "/auth/register");
            setPost(true);
            setPriority(PRIORITY_HIGH);
            NetworkManager.getInstance().addToQueue(this);    
        }
        
        @Override
        protected void handleErrorResponseCode(int code, String message) {
            hasErrored = true;
            // 409 means the username is taken and ends with CONFLICT; any other code gives
            // OFFLINE.
            if(code == 409) {
                AuthenticationResult result = new AuthenticationResult();
                result.setStatus(AuthenticationResult.Status.CONFLICT);
                sendResult(callback, result);
            } else {
                AuthenticationResult result = new AuthenticationResult();
                result.setStatus(AuthenticationResult.Status.OFFLINE);
                sendResult(callback, result);
            }           
        }     
        
        @Override
        protected void handleException(Exception err) {
            Log.p("Register");
            Log.e(err);
            AuthenticationResult result = new AuthenticationResult();
            result.setStatus(AuthenticationResult.Status.OFFLINE);
            if(Storage.getInstance().exists("AuthenticatedUser")) {
                AuthenticatedUser storedUser = (AuthenticatedUser) Storage.getInstance().readObject("AuthenticatedUser");
                result.setUser(storedUser);
            }
            sendResult(callback, result);
        }

        @Override
        protected void readResponse(InputStream input) throws IOException {
            if(!hasErrored) {
                user.seed = Util.readToString(input);
                Log.p(user.seed);
                AuthenticationLoginRequest req = new AuthenticationLoginRequest(username, password, callback, user);
                req.send();
            }
        }

        @Override
        protected void buildRequestBody(OutputStream os) throws IOException {
            // Fields are joined with "|##|", and extras are added as name->value in map iteration
            // order: "ann", "pw" and {city: Oslo} give "ann|##|pw|##|city->Oslo" before encoding
            // with the key.
            String payload =  username + "|##|" + password;
            if(extraFields != null) {
                for(String fieldName : extraFields.keySet()) {
                    String value = extraFields.get(fieldName);
                    payload += "|##|" + fieldName + "->" + value;
                }
            }
            os.write(XOR.encode(payload.getBytes(), AuthenticatedUser.key.getBytes()));
        }
    }
}
