package com.library.mapview;

/**
 * Results must be non-null, because DirectionsAsyncTask sets the endpoints on the returned Route.
 */
public interface Parser {
    // Parse the data and get a Route object back
    Route parse();
}
