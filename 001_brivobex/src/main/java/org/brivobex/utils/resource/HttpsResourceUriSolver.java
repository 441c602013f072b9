/*
 * Registers the same HTTP download behaviour under the "https" scheme.
 */
package org.brivobex.utils.resource;

public class HttpsResourceUriSolver extends HttpResourceUriSolver {

    @Override
    public String getProtocol() {
        return "https";
    }

}
