// Stand-in for the RT printer/scale SDK (not served by any registry): the library-wide list of observers; every device
// reports to it and it passes each report on to all observers.
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PosInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterObserverManager implements PosObserver {

    private static final PrinterObserverManager instance = new PrinterObserverManager();

    private final List<PosObserver> observers = new CopyOnWriteArrayList<>();

    public static PrinterObserverManager getInstance() {
        return instance;
    }

    public void add(PosObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void clear() {
        observers.clear();
    }

    @Override
    public void posObserverCallback(PosInterface posInterface, int status) {
        for (PosObserver observer : observers) {
            observer.posObserverCallback(posInterface, status);
        }
    }

    @Override
    public void posReadMsgCallback(PosInterface posInterface, byte[] data) {
        for (PosObserver observer : observers) {
            observer.posReadMsgCallback(posInterface, data);
        }
    }
}
