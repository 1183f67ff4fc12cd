package com.idteam.motore;

/**
 * Stand-in for the engine library's menu adapter, which MainActivity declares and never uses.
 */
public class MainMenuAdapter {
}
