// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// a beauty effect (the code only keeps a reference to the last one chosen).
package com.faceunity.entity;

public class Effect {
}
