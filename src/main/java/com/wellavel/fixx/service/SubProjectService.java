package com.wellavel.fixx.service;

/**
 * Sub-project service. The sub-project pages work through SubProjectManager, so it has no
 * operations of its own yet.
 */
public interface SubProjectService {

}
