/*
 * Prebuilt la.d_2 name-value pairs for gRPC requests, covering scheme, method, content type and te
 * values. They are static finals, so each is built once when the class loads and then shared.
 */
package net.lorralin;

import ia.q0_2;

/**
 * Shared request header constants.
 *
 */
public class Http2Headers {
    public static final la.d_2 httpsScheme = new la.d_2(la.d_2.g, "https");
    public static final la.d_2 httpScheme = new la.d_2(la.d_2.g, "http");
    public static final la.d_2 postMethod = new la.d_2(la.d_2.e, "POST");
    public static final la.d_2 getMethod = new la.d_2(la.d_2.e, "GET");
    public static final la.d_2 grpcContentType = new la.d_2(q0_2.h_3.a, "application/grpc");
    public static final la.d_2 teHeader = new la.d_2("te", "trailers");
}
