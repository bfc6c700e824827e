package com.cybezo.io.upload;
