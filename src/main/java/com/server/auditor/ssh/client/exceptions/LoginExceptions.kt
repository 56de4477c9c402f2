package com.server.auditor.ssh.client.exceptions

/** What a failed sign-in reports to the crash reporter, one type per cause. */
class EncryptionKeyException : Exception()
class GenericLoginException : Exception()
class InvalidProofException : Exception()
class InvalidTokenException : Exception()
class ProtocolErrorException : Exception()
class ServerErrorException : Exception()
class ServerMessageException : Exception()
class SessionExpiredException : Exception()
class UnknownLoginException : Exception()
