/**
 * Outcome of one throw: winner colour, draw, refusal reason, or continue.
 */
public enum Ergebnis {
    GELB,
    ROT,
    UNENTSCHIEDEN,
    NICHT_DRAN,
    UNGUELTIG,
    VOLL,
    WEITER
}
