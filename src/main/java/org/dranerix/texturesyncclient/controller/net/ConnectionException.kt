/*
 * Exceptions for answers the client cannot use: a wrong package type, unparsable JSON, or a server
 * error with its code and message.
 */
package org.dranerix.texturesyncclient.controller.net

open class ConnectionException(message: String) : Exception(message)

class ConnectionUnexpectedPacketException : ConnectionException("Unexpected package from the server")

class ConnectionInvalidJsonException : ConnectionException("Invalid JSON from the server")

class ConnectionErrorException(error: ErrorPackage) : ConnectionException("Server error ${error.code}: ${error.message}")
