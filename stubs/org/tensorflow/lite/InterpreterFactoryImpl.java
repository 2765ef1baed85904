/*
 * Stand-in for TensorFlow Lite's native interpreter, which cannot load on this host (the
 * tensorflow-lite AAR's own InterpreterFactoryImpl needs libtensorflowlite_jni). InterpreterApi.create
 * finds this class by name as it finds the real one, and gets a StandInInterpreter that runs the
 * model file's operators in plain Java.
 */
package org.tensorflow.lite;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.tensorflow.lite.nnapi.NnApiDelegate;

class InterpreterFactoryImpl implements InterpreterFactoryApi {
  public InterpreterFactoryImpl() {}

  @Override
  public InterpreterApi create(File modelFile, InterpreterApi.Options options) {
    try {
      return create(ByteBuffer.wrap(Files.readAllBytes(modelFile.toPath())), options);
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read the model file " + modelFile, e);
    }
  }

  @Override
  public InterpreterApi create(ByteBuffer byteBuffer, InterpreterApi.Options options) {
    return new StandInInterpreter(byteBuffer);
  }

  @Override
  public String runtimeVersion() {
    return "2.16.1";
  }

  @Override
  public String schemaVersion() {
    return "3";
  }

  @Override
  public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
    throw new UnsupportedOperationException("NNAPI is not available to the stand-in interpreter");
  }
}
