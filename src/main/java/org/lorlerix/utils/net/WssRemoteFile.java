/*
 * Fetches a file over HTTP, optionally through the Proxy held by a WssProxy, either as a raw
 * stream or saved into a temporary folder. getRemoteFile calls readRemoteFile and copies its
 * stream to disk. Both report failure by logging and returning null rather than throwing.
 */
package org.lorlerix.utils.net;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.files.TempFolders;
import org.lorlerix.utils.logger.LoggerFactory;

public class WssRemoteFile {

    /* --- Static members --- */

     private static final Logger logger = LoggerFactory.getLogger(WssRemoteFile.class);

     /* --- Public static methods --- */

     public static InputStream readRemoteFile(String fileUrl, WssProxy wssProxy) {
         InputStream inputStream = null;
         logger.debug("Get remote file '{}'", fileUrl);
         try {
             URL url = new URL(fileUrl);
             HttpURLConnection urlConnection;
             // A WssProxy whose validation failed has a null Proxy and is treated like no WssProxy
             // at all, so the connection is opened without an explicit proxy.
             if (wssProxy != null && wssProxy.getProxy() != null) {
                 // The cast fails for non-HTTP URLs such as file: ones; the ClassCastException is
                 // caught below and null is returned.
                 urlConnection = (HttpURLConnection) url.openConnection(wssProxy.getProxy());
             } else {
                 urlConnection = (HttpURLConnection) url.openConnection();
             }
             urlConnection.connect();
             // Only 2xx codes yield a stream, so a 404, for example, is logged at debug level and
             // null is returned; HttpURLConnection caches the response, so the repeated
             // getResponseCode calls do not resend the request.
             if (urlConnection.getResponseCode() < 200 || urlConnection.getResponseCode() >= 300) {
                 // not a successful response
                 logger.debug("Wasn't able to find remote file '{}', api call response is: {} - {}", fileUrl, urlConnection.getResponseCode(), urlConnection.getResponseMessage());
             } else {
                 // The caller owns this stream and must close it.
                 inputStream = urlConnection.getInputStream();
             }

         } catch (Exception ex) {
             logger.error("Failed to get remote file '{}', Error: '{}'", fileUrl, ex.getMessage());
             logger.debug("Failure to get remote file, Exception: ", ex);
         }
        return inputStream;
    }

    public static File getRemoteFile(String fileUrl, String fileName, WssProxy wssProxy) {
        File tempDockerFile;
        InputStream inputStream = readRemoteFile(fileUrl, wssProxy);
        if (inputStream != null) {
            try {
                FilesUtils filesUtils = new FilesUtils();
                String tempDockerFolder = filesUtils.createTmpFolder(false, TempFolders.UNIQUE_DOCKER_TEMP_FOLDER);
                tempDockerFile = new File (tempDockerFolder, fileName);
                // Commons IO closes inputStream after copying and overwrites any existing file of
                // that name in the folder.
                FileUtils.copyInputStreamToFile(inputStream, tempDockerFile);

                return tempDockerFile;
            } catch (Exception e) {
                logger.error("Failed to get remote file '{}', Exception: '{}'", fileUrl, e.getMessage());
                logger.debug("Failed to get remote file '{}', Exception: ", fileUrl, e);
            }
        } else {
            logger.error("Failed to get remote file '{}'", fileUrl);
        }
        // Reached after a failed download or a failed copy, so callers must check for null.
        return null;
    }
}
