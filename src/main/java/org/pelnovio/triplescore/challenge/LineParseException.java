package org.pelnovio.triplescore.challenge;

public class LineParseException extends Exception{

    private static final long serialVersionUID = -21293914160092313L;

    /**
     * Custom exception class for reporting lines that could not be parsed.
     * @param message Human-readable message describing the problem.
     */
    public LineParseException(String message) {
        super(message);
    }
   

}
