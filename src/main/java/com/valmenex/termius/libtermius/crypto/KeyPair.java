package com.valmenex.termius.libtermius.crypto;

/** A key pair of the terminal library, as KeyMaterial hands it out. */
public class KeyPair {
}
