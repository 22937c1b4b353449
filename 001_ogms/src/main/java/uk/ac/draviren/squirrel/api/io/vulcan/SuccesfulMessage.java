/*
 * A Message reporting how many boreholes were imported, built from that count.
 */
package uk.ac.draviren.squirrel.api.io.vulcan;

public class SuccesfulMessage extends Message {

    public SuccesfulMessage() {
        super();
    }
    public SuccesfulMessage(int boreholeNo) {
        super(boreholeNo + " boreholes succesfully imported.");
    }
}
