/*
 * Watches an ICE Agent's property changes for one connection and reacts to the agent's current
 * state. On FAILED it runs itself through Async.Start, which disposes the connection. On
 * TERMINATED it first sets the terminated flag, so the same asynchronous run calls set() on the
 * connection instead. On RUNNING, WAITING and COMPLETED it only writes a trace line, and only in
 * debuggable builds. The shared AtomicInteger supplies the connection number shown in log text.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import org.ice4j.ice.Agent;
import org.ice4j.ice.Candidate;
import org.ice4j.ice.IceProcessingState;
import de.quadato.common.threading.Async;
import de.quadato.common.types.TimeSpan;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

class StateListener implements PropertyChangeListener, Runnable {
  public final IceConnectionImplementation connection;
  public final String streamName;
  public final AtomicInteger connectionId;
  
  /**
   * Chooses between set() and dispose() in run(). Only onTerminated sets it, and it is never
   * cleared.
   */
  public boolean terminated;
  
  public StateListener(IceConnectionImplementation connection, String streamName, AtomicInteger connectionId) {
    this.connection = connection;
    this.streamName = streamName;
    this.connectionId = connectionId;
  }
  
  /**
   * Builds a line such as "IceConnection #3 completed with <local> <-> <remote> after <elapsed>".
   * The pair is added only when both selected candidates exist, and the elapsed time is measured
   * from the connection's start time. Any Throwable is printed and swallowed, so logging cannot
   * break the state callback.
   */
  public final void logSelectedPair(@NonNull Agent agent) {
    if (ApplicationContextProvider.IsDebugable()) {
      try {
        Candidate localCandidate = agent.getSelectedLocalCandidate(this.streamName);
        Candidate remoteCandidate = agent.getSelectedRemoteCandidate(this.streamName);
        String traceMsg = String.format(Locale.ROOT, "IceConnection #%d %s", this.connectionId.get(), agent.getState().toString().toLowerCase());
        if ((null != localCandidate) && (null != remoteCandidate)) {
          traceMsg += " with " + localCandidate.toShortString() + " <-> " + remoteCandidate.toShortString();
        }
        traceMsg += (" after " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.connection.getStartTime()));
        System.out.println(traceMsg);
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }
  }
  
  /**
   * terminated stays false here, so the asynchronous run() disposes the connection off the event
   * thread.
   */
  public final void onFailed(@NonNull Agent agent) {
    Async.Start(this);
  }
  
  /**
   * In debuggable builds, turns on address reuse for the selected pair's socket of the stream
   * named in the literal, but only when both candidates are selected. Any exception on that path
   * is ignored.
   */
  public final void onTerminated(@NonNull Agent agent) {
    if (ApplicationContextProvider.IsDebugable()) {
      try {
        Candidate localCandidate = agent.getSelectedLocalCandidate(this.streamName);
        Candidate remoteCandidate = agent.getSelectedRemoteCandidate(this.streamName);
        if ((null != localCandidate) && (null != remoteCandidate)) {
          String msg = ("IceConnection #" + this.connectionId.get() + ": Terminated with " + localCandidate.toShortString() + " <-> " + remoteCandidate.toShortString() + " after " + TimeSpan.FromMilliseconds(System.currentTimeMillis() - this.connection.getStartTime()));
          DatagramSocket socket = agent.getStream("audio").getComponent(1).getSelectedPair().getDatagramSocket();
          if (null != socket) {
            try {
              if (!socket.getReuseAddress()) {
                socket.setReuseAddress(true);
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      } catch (Exception e) {
        // ignore
      }
    }
    // Must be set before Async.Start; otherwise run() could see false and dispose the connection
    // instead of calling set().
    this.terminated = true;
    Async.Start(this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Events from sources that are not an Agent are ignored. The state is read from the agent, not
    // from the event's new value.
    if (evt.getSource() instanceof Agent) {
      Agent agent = (Agent) evt.getSource();
      IceProcessingState state = agent.getState();
      String msg = ("IceConnection #" + this.connectionId.get() + ": State -> " + state.toString());
      // States other than the five listed cause no action.
      switch (state) {
        case FAILED:
          this.onFailed(agent);
          break;
        case TERMINATED:
          this.onTerminated(agent);
          break;
        case RUNNING:
        case WAITING:
        case COMPLETED:
          this.logSelectedPair(agent);
          break;
      }
    }
  }

  @Override
  public void run() {
    // Copied into a local before the null check, and the connection's call runs on the thread
    // started by Async.Start.
    IceConnectionImplementation connection = this.connection;
    if (null != connection) {
      if (this.terminated) {
        connection.set();
      } else {
        connection.dispose();
      }
      Thread.yield();
    }
  }
}
