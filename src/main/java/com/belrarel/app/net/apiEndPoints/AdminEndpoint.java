/*
 * Retrofit interface with no methods, so its proxy offers no calls.
 */
package com.belrarel.app.net.apiEndPoints;

public interface AdminEndpoint {
}
