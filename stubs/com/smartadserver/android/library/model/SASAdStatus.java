// Stand-in for the Smart AdServer (Equativ) SDK: the state of a fullscreen ad.
package com.smartadserver.android.library.model;

public enum SASAdStatus { NOT_AVAILABLE, LOADING, READY, SHOWING }
