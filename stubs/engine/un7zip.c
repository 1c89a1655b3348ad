/*
 * Stand-in for libun7zip, which com.TD.Controller.AndUn7z loads when its class initialises. The
 * app never calls its one native method (nExtractFile): archives are unpacked through P7ZipApi.
 * So this library is empty.
 */
