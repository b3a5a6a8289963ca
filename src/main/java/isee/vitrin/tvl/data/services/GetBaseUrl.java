/*
 * Single-method interface; implementers supply setLiveBaseURL, which takes no arguments and
 * returns nothing.
 */
package isee.vitrin.tvl.data.services;

public interface GetBaseUrl {
    void setLiveBaseURL();
}
