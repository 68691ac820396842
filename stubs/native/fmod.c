/*
 * Stand-in for FMOD's native library (libfmod.so). FMOD is a proprietary audio engine that is not
 * rebuilt; the app only loads this library, and nothing calls into it.
 */

int fmod_stand_in;
