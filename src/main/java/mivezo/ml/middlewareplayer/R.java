package mivezo.ml.middlewareplayer;

public final class R {
}
