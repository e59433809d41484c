package com.wellavel.fixx.service.impl;

import com.wellavel.fixx.service.SubProjectService;

/**
 * Sub-project service; the sub-project pages use SubProjectManager directly.
 */
public class SubProjectServiceImpl implements SubProjectService {

}
