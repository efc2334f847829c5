package com.obreria.playercomponents;

public final class R {
}
