package com.wellato.sync.syncconfig;

/**
 * The operations of a sync scope.
 */
public class Operations {
}
