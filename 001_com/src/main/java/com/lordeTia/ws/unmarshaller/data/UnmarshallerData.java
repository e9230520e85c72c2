package com.lordeTia.ws.unmarshaller.data;

/**
 * What a caller hands an unmarshalling strategy beside the message; the default strategy needs
 * nothing and is given null.
 */
public class UnmarshallerData {
}
