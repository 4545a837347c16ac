/*
 * Sends requests through the shared GoodContext's HTTP client and turns the replies into JSON or
 * raw bytes. Two response handlers treat any status of 300 or above as an error and otherwise read
 * the body, into a String for the JSON paths or a byte array for executeRequestAsInputStream. The
 * JSON executors expect an envelope with "status", "content" and, on failure, "code", and map it
 * to a return value or an exception. Every executor closes idle connections through the context
 * after its attempts. The upload path splits data into ranged multipart POSTs and reports progress
 * through a callback.
 */
package com.lge.sns.network.good;

import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.network.exception.HttpUnauthorizatedException;
import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.util.Logging;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodApi {
    public static String mResult = "";
    
    /**
     * Used to do a request and get a string
     */
    ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
            // A 401 gets its own exception type and other error statuses keep their code, which
            // the executors check for 504; anything below 300 passes through to body reading.
            final StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() >= 300) {
                if (statusLine.getStatusCode() == 401) {
                    throw new HttpUnauthorizatedException(statusLine.getReasonPhrase());
                } else {
                    throw new HttpResponseException(statusLine.getStatusCode(), statusLine
                            .getReasonPhrase());
                }
            }

            final HttpEntity entity = response.getEntity();
            String body = null;
            try {
                // Reads the whole body as text using the entity's declared charset or the library
                // default; a response without an entity yields null.
                body = entity == null ? null : EntityUtils.toString(entity);
            } finally {
                if (entity != null) {
                    // Consuming in finally frees the connection for reuse even when reading the
                    // body throws.
                    entity.consumeContent();
                }
            }
            return body;
        }
    };

    /**
     * Used to do a request and get a byte array back
     */
    ResponseHandler<byte[]> byteArrayResponseHandler = new ResponseHandler<byte[]>() {
        @Override
        public byte[] handleResponse(HttpResponse response) throws HttpResponseException, IOException {
            final StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() >= 300) {
                if (statusLine.getStatusCode() == 401) {
                    throw new HttpUnauthorizatedException(statusLine.getReasonPhrase());
                } else {
                    throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
                }
            }

            final HttpEntity entity = response.getEntity();
            byte[] body = null;
            BufferedHttpEntity bufHttpEntity = null;
            try {
                if (entity == null) {
                    body = null;
                } else {
                    // The buffered copy holds the bytes in memory, and both the original and
                    // buffered entities are consumed in finally so the connection is released.
                    bufHttpEntity = new BufferedHttpEntity(entity);
                    final byte[] bodyData = EntityUtils.toByteArray(bufHttpEntity);
                    body = bodyData;
                }
            } finally {
                if (entity != null) {
                    entity.consumeContent();
                }
                if (bufHttpEntity != null) {
                    bufHttpEntity.consumeContent();
                }
            }
            return body;
        }
    };

    /**
     * Supplies the HTTP client, request builders, idle-connection cleanup and encryption used by
     * every call in this class.
     */
    protected final GoodContext ctx;

    public GoodApi(GoodContext ctx) {
        this.ctx = ctx;
    }

    protected HttpGet createHttpGet(String url, boolean needAuth) {
        Logging.d("Good_Get",url);
        return ctx.createHttpGet(url, needAuth);
    }

    protected HttpGet createHttpGet(String url) {
        return createHttpGet(url, false);
    }
    
    /**
     * Unlike the GET builder and the content-type overload, this one does not log the URL.
     */
    protected HttpPost createHttpPost(String url, boolean needAuth) {
        return ctx.createHttpPost(url, needAuth);
    }
    
    protected HttpPost createHttpPost(String url) {
        return createHttpPost(url, false);
    }
    
    /**
     * Always builds the POST without auth, and adds the Content-Type header only when one is
     * given.
     */
    protected HttpPost createHttpPost(String url, String contentType) {
    	Logging.d("Good_Post",url);
        HttpPost post = createHttpPost(url);
        if (contentType != null) {
            post.addHeader("Content-Type", contentType);
        }
        return post;
    }

    /**
     * Returns the envelope's "content" object when "status" equals OK, ignoring case. A 504 is
     * retried once with the same request. Other HTTP errors, unknown hosts and any other exception
     * are wrapped in SNGConnectException, so a 401 from the handler reaches callers wrapped, not
     * as HttpUnauthorizatedException.
     */
    protected JSONObject executeRequestAsJSONObject(final HttpUriRequest request) throws HttpResponseException,
            IOException, JSONException, SNGConnectException {
        String response = null;
        try {
            response = ctx.getHttpClient().execute(request, responseHandler);
        } catch (HttpResponseException e) {
            // retry once on gateway timeout
            if (e.getStatusCode() == 504) {
                // An exception thrown by this retry is not caught by the sibling clauses, so it
                // propagates as thrown; for example, a second 504 arrives as a plain
                // HttpResponseException.
                response = ctx.getHttpClient().execute(request, responseHandler);
            } else {
                throw new SNGConnectException(e);
            }
        } catch (UnknownHostException e){
        	throw new SNGConnectException(e);   	
        } catch (Exception e) {
        	throw new SNGConnectException(e);
		} finally {
            ctx.closeIdle();
        }
        JSONObject mainObj = new JSONObject(response);
        String status = mainObj.getString("status");
        if (status.equalsIgnoreCase("OK")) {
            JSONObject finalObj = mainObj.getJSONObject("content");
            
            // A code of 112 inside the content is only logged and does not change the returned
            // object.
            if(finalObj.has("code")) {
            	int code = -1;
            	code = finalObj.getInt("code");
            	
            	if(code==112) {
            		Logging.d("time", "status: " + status + " | GoodApi#executeRequestAsJSONObject() : code = 112");
            	}
            }
            
            if (finalObj == null) {
            	throw new SNGConnectException("Fail to execute Good api.");
            } else {
            	return finalObj;	
            }
        } else {
        	
            if (mainObj.has("code")) {
                int code = mainObj.getInt("code");
                if (code == 112) {
                    Logging.d("time", "status: " + status + " | GoodApi#executeRequestAsJSONObject() : code = 112");
                }
            }

            // When status is not OK, "code" is required, and getInt throws JSONException if it is
            // absent. A nonzero code, such as 112, is raised as HttpUnauthorizatedException with
            // that code as its status, and code 0 becomes SNGConnectException. Both exceptions
            // carry errorReport's text for the whole envelope.
            int code = mainObj.getInt("code");
            if (code != 0) {
            	throw new HttpUnauthorizatedException(code, errorReport(mainObj));
            } else
            	throw new SNGConnectException(errorReport(mainObj));
        }
    }

    /**
     * Follows the same flow as executeRequestAsJSONObject, but "content" must be an array. Here
     * the code-112 log reads "code" from the envelope, not from the content.
     */
    protected JSONArray executeRequestAsJSONArray(final HttpUriRequest request) throws HttpResponseException,
            IOException, JSONException, SNGConnectException {
        String response = null;
        try {
            response = ctx.getHttpClient().execute(request, responseHandler);
        } catch (HttpResponseException e) {
            // retry once on gateway timeout
            if (e.getStatusCode() == 504) {
                response = ctx.getHttpClient().execute(request, responseHandler);
            } else {
            	throw new SNGConnectException(e);
            }
        } catch (UnknownHostException e){
        	throw new SNGConnectException(e);   	
        } catch (Exception e) {
        	throw new SNGConnectException(e);
		} finally {
            ctx.closeIdle();
        }
        
        JSONObject mainObj = new JSONObject(response);
        String status = mainObj.getString("status");
        if (status.equalsIgnoreCase("OK")) {
            JSONArray finalArray = mainObj.getJSONArray("content");
            
            if(mainObj.has("code")) {
            	int code = -1;
            	code = mainObj.getInt("code");
            	
            	if(code==112) {
            		Logging.d("time", "status: " + status + " | GoodApi#executeRequestAsJSONArray() : code = 112");
            	}
            }
            
            if (finalArray == null) {
                throw new SNGConnectException("Fail to execute Good api.");
            } else {
            	return finalArray;
            }
        } else {
            if (mainObj.has("code")) {
            	int code = -1;
            	code = mainObj.getInt("code");
                if(code==112) {
                	Logging.d("time", "status: " + status + "GoodApi#executeRequestAsJSONArray() : code = 112");
                }
            }

            int code = mainObj.getInt("code");
            if (code != 0) {
            	throw new HttpUnauthorizatedException(code, errorReport(mainObj));
            } else
            	throw new SNGConnectException(errorReport(mainObj));
        }
    }
    
    /**
     * Handles a content object that holds a thread id and a message array, and returns that array
     * with {"sThreadId": id} appended as its last element. Callers therefore find the messages
     * first and the id at the final index. The retry, wrapping and failure mapping match the other
     * JSON executors.
     */
    protected JSONArray executeRequestAsJSONArrayMS(final HttpUriRequest request) throws HttpResponseException,
    IOException, JSONException, SNGConnectException {


		String response = null;
		try {
			response = ctx.getHttpClient().execute(request, responseHandler);
		} catch (HttpResponseException e) {
			// retry once on gateway timeout
			if (e.getStatusCode() == 504) {
				response = ctx.getHttpClient().execute(request, responseHandler);
			} else {
				throw new SNGConnectException(e);
			}
		} catch (UnknownHostException e){
			throw new SNGConnectException(e);   	
		} catch (Exception e) {
			throw new SNGConnectException(e);
		} finally {
			ctx.closeIdle();
		}
		JSONObject mainObj = new JSONObject(response);
		String status = mainObj.getString("status");
		if (status.equalsIgnoreCase("OK")) {
			// sThreadId and sMessage come from the content of this response.
			JSONObject finalObj = mainObj.getJSONObject("content");
			String ThreadId = finalObj.getString("sThreadId");			
			Logging.d("Good", ":::GoodApi---1--" + ThreadId);
			
			JSONArray finalArray = finalObj.getJSONArray("sMessage");
			JSONObject piece = new JSONObject();
            piece.put("sThreadId", ThreadId);
            // Appending grows the array by one, and because the array is taken from finalObj, the
            // parsed response is changed in place as well.
            finalArray.put(piece);
            
            Logging.d("Good", "::GoodApi----2--" + finalArray.toString());
            
            if(mainObj.has("code")) {
            	int code = -1;
            	code = mainObj.getInt("code");
            	
            	if(code==112) {
            		Logging.d("time", "status: " + status + " | GoodApi#executeRequestAsJSONArrayMS() : code = 112");
            	}
            }

            if (finalArray == null) {
                throw new SNGConnectException("Fail to execute Good api.");
            } else {
            	return finalArray;
            }
		} else {
			if (mainObj.has("code")) {
				int code = -1;
				code = mainObj.getInt("code");
				if(code==112) {
					Logging.d("time", "status: " + status + " | GoodApi#executeRequestAsJSONArrayMS() : code = 112");
				}
			}
			
			int code = mainObj.getInt("code");
			if (code != 0) {
				throw new HttpUnauthorizatedException(code, errorReport(mainObj));
			} else
				throw new SNGConnectException(errorReport(mainObj));
		}
}
    
    /**
     * Writes one name=value line per top-level key, pairing names and values by index; for
     * example, {"status":"FAIL","code":3} gives a status=FAIL line and a code=3 line in the
     * object's key order. A JSONException is printed, and the lines built so far are returned.
     */
    protected String errorReport(final JSONObject json) {
    	StringBuffer report = new StringBuffer();
    	try {
    		JSONArray names = json.names();
    		JSONArray values = json.toJSONArray(names);
    		for (int i = 0; i < values.length(); i++) {
    			report.append(names.getString(i)).append("=").append(values.getString(i)).append("\n");
    		}
    	} catch (JSONException ex) {
            ex.printStackTrace();
    	}
    	return report.toString();
    }

    /**
     * Sends inData in chunks of 28 KB, each as its own multipart POST with a Content-Range header,
     * and returns only the last chunk's reply parsed as JSON. With empty data the loop runs zero
     * times, no request is sent, and parsing the empty response string throws JSONException.
     */
    protected JSONObject executeUploadRequestAsJSONObject(GoodUri gUri, byte[] inData, String path,
            IMediaFacade.MediaUploadCallback cb) throws MalformedURLException, IOException, ProtocolException, FileNotFoundException,
            SNGConnectException, JSONException {
        // Prefixing the current time in milliseconds makes repeated uploads of the same path get
        // distinct file names.
        String fileName = System.currentTimeMillis() + "_" + path;
        Logging.d("GoodApi", "fileName = " + fileName);
        int contentsLength = inData.length;
        Logging.d("GoodApi", "contentsLength = " + contentsLength);
        String body;
        int readSize = 0;

        // upload chunk size
        int UploadLength = 28 * 1024;

        String response = "";

        String postURL = gUri.getUploadURI();

        // The part header is built once and prefixed to every chunk. It starts with the upload URI
        // from gUri, followed by the disposition and content-type lines.
        StringBuffer sb1 = new StringBuffer();
        sb1.append(postURL);
        sb1.append("content-disposition: form-data; name=\"vData\"; filename=" + "\"" + fileName + "\""
                + "\r\n");
        sb1.append("Content-Type: binary/octet-stream" + "\r\n");
        byte[] byteEncoding = sb1.toString().getBytes("UTF-8");
        
        try {
            int partial_cnt, partial_page, partial_length = 0;

            // Ceiling division: 60000 bytes over 28672-byte chunks gives 2 full chunks plus a
            // remainder, so 3 pages.
            partial_page = contentsLength / UploadLength;

            if (contentsLength % UploadLength > 0) {
                partial_page += 1;
            }

            for (int i = 1; i <= partial_page; i++) {
                // Every chunk except the last ends UploadLength after the previous one, and the
                // last ends at contentsLength. For 60000 bytes that gives 28672, 28672 and 2656
                // bytes.
                if (i < partial_page)
                    partial_cnt = partial_length + UploadLength;
                else
                    partial_cnt = contentsLength;
                readSize = partial_cnt - partial_length;
                // The end is inclusive: the second chunk of 60000 bytes is sent as "bytes
                // 28672-57343/60000".
                body = "Content-Range: bytes " + partial_length + "-" + (partial_cnt - 1) + "/" + contentsLength
                        + "\r\n" + "\r\n";

                Logging.d("Good_Post", "[" + i + "]" + body);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(byteEncoding);
                bos.write(body.getBytes());
                bos.write(inData,partial_length,readSize);
                bos.write("\r\n-------------------------------200910298888GoodFY--\r\n".getBytes());
                ByteArrayEntity se = new ByteArrayEntity(bos.toByteArray());
                HttpPost post = createHttpPost(gUri.getPostURI(),
                        "multipart/form-data; charset=UTF-8; boundary=\"-----------------------------200910298888GoodFY\"");
                post.setEntity(se);
                // No 504 retry is done here, and a failure in any chunk ends the loop. Chunks sent
                // before the failure are not undone.
                response = ctx.getHttpClient().execute(post, responseHandler);

                Logging.d("Good_Post", "[" + i + "]" + "file upload completed. response detail: " + response);

                // The progress value is taken before partial_length advances, so it reports the
                // share sent before this chunk. For 60000 bytes the calls report 0, 47 and 95, and
                // the final call after the loop reports 100.
                int progressed = (int) (((float) partial_length / contentsLength) * 100);
                cb.onMediaPartUploaded(null, progressed);
                partial_length = partial_length + readSize;
            }
        } catch (Exception e) {
            Logging.e("GoodApi", "executeUploadRequestAsJSONObject", e);
            throw new SNGConnectException("Upload fail:" + e.getMessage());
        } catch (Error err) {
            Logging.e("GoodApi", "executeUploadRequestAsJSONObject", err);
            throw new SNGConnectException("Upload fail:" + err.getMessage());
        } finally {
            ctx.closeIdle();
        }
        cb.onMediaPartUploaded(null, 100);
        return new JSONObject(response);
    }

    /**
     * Delegates to the context, which holds whatever key material encryption needs.
     */
    protected String encrypt(String text) throws GeneralSecurityException, UnsupportedEncodingException {
        return ctx.encrypt(text);
    }

    /**
     * Byte counterpart of the JSON executors, with the same single retry on 504 and the same
     * wrapping, but with no status check on the body. The result is null when the response has no
     * entity.
     */
    protected byte[] executeRequestAsInputStream(final HttpUriRequest request) throws MalformedURLException,
            IOException, SNGConnectException {
        byte[] response = null;

        try {
            response = ctx.getHttpClient().execute(request, byteArrayResponseHandler);
        } catch (HttpResponseException e) {
            // retry once on gateway timeout
            if (e.getStatusCode() == 504) {
                response = ctx.getHttpClient().execute(request, byteArrayResponseHandler);
            } else {
            	throw new SNGConnectException(e);
            }
        } catch (UnknownHostException e){
        	throw new SNGConnectException(e);   	
        } catch (Exception e) {
        	throw new SNGConnectException(e);
		} finally {
            ctx.closeIdle();
        }
        return response;
    }
}
