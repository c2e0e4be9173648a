/*
 * Declares an empty interface, which AuthCallback implements, with no methods.
 */
package com.talviren.sharelib;

public interface IAuthCallback {

}
